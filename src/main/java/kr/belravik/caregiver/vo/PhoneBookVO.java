/*
 * Holds one contact with a getter and setter per field. All fields start as null or false, and
 * nothing checks or normalises the values.
 */
package kr.belravik.caregiver.vo;

/**
 * One contact row: contact id, display name, number, and whether it is selected.
 */
public class PhoneBookVO {
    private String id;
    private String name;
    private String tel;
    /**
     * Selection state, false until setFlag changes it.
     */
    private boolean flag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
