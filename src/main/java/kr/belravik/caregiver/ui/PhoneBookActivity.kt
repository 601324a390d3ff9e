/*
 * Shows the device phone book in a searchable list, lets the user tick contacts, and sends the
 * ticked numbers an SMS invitation containing a shortened Firebase Dynamic Link. The `list` object
 * is the adapter's backing data and is refilled in place by filter(), while phoneList holds the
 * chosen contacts as JSON objects with "id" and "tel" and is kept across searches, so selection
 * flags are restored on each refill. Tapping a row toggles its selection and restyles the
 * recommend button. Pressing that button builds the link, opens the SMS app and closes the screen.
 */
package kr.belravik.caregiver.ui

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import java.util.Locale

import kr.belravik.caregiver.R
import kr.belravik.caregiver.adapter.PhoneBookListAdapter
import kr.belravik.caregiver.databinding.ActivityPhoneBookBinding
import kr.belravik.caregiver.utils.HangulUtils
import kr.belravik.caregiver.utils.Utils
import kr.belravik.caregiver.utils.recyclerview.RecyclerItemClickListener
import kr.belravik.caregiver.vo.PhoneBookVO

import org.json.JSONObject

class PhoneBookActivity : BaseActivity() {
    private lateinit var binding: ActivityPhoneBookBinding
    /**
     * This same instance is passed to the adapter, so filter() must clear and refill it rather
     * than assign a new list, or the adapter would keep showing the old one.
     */
    private var list : MutableList<PhoneBookVO>? = null
    private var phoneBookListAdapter: PhoneBookListAdapter? = null
    /**
     * An entry is added when a row's flag turns on and removed when it turns off, so it mirrors
     * the current selection by id.
     */
    private var phoneList : ArrayList<JSONObject>? = null

    override fun onCreate(savedInstanceState : Bundle?) {
        // Makes the status bar transparent with dark icons so the layout shows behind it.
        with(window){
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = getColor(R.color.transparent)
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_phone_book)
        binding.activity = this
        init()
    }

    fun onClick(view: View){
        when(view.id){
            R.id.phone_book_cancel->{
                finish()
            }
            R.id.phone_book_search_clear -> {
                binding.phoneBookSearch.setText("")
            }
            R.id.phone_book_recommend -> {
                // With no contact chosen there are no recipients, so no link is built. phoneList
                // is non-null here only because init() ran in onCreate.
                if (phoneList!!.size == 0) return
                // The user's own number becomes the phone parameter of the deep link.
                createDynamicLink(Utils.getPhoneNumber(mCtx))
            }
        }
    }

    private fun init(){
        // Grey marks the button as inactive until a contact is picked; the tap handler switches it
        // to blue.
        binding.phoneBookRecommend.setBackgroundColor(Color.parseColor("#aeb0b5"))
        phoneList = ArrayList()
        list = Utils.getPhoneBook(mCtx)
        val layoutManager = LinearLayoutManager(mCtx, LinearLayoutManager.VERTICAL, false)
        binding.phoneBookList.layoutManager = layoutManager
        phoneBookListAdapter = PhoneBookListAdapter(list)
        binding.phoneBookList.adapter = phoneBookListAdapter
        binding.phoneBookList.addOnItemTouchListener(RecyclerItemClickListener(mCtx, binding.phoneBookList, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                try {
                    if (list != null && list!!.size != 0 && list!!.size >= position && position >= 0){
                        // Flip the row's selection first, then add it to or remove it from
                        // phoneList to match. Any exception in this handler is swallowed by the
                        // catch below.
                        list!![position].setFlag(!list!![position].isFlag)
                        val item = JSONObject()
                        item.put("id", list!![position].id)
                        item.put("tel", list!![position].tel)
                        if (list!![position].isFlag) {
                            phoneList!!.add(item)
                        }else{
                            // Removes only the first entry whose "id" equals the row's id, then
                            // stops, since an id appears at most once.
                            for (i in 0 until phoneList!!.size){
                                if (phoneList!![i].get("id") == list!![position].id){
                                    phoneList!!.removeAt(i)
                                    break
                                }
                            }
                        }
                        // Worked example: picking three contacts turns the button blue with the
                        // text "3", phone_book_cnt, a space, then the title. Clearing all three
                        // returns it to grey with the title only.
                        val color = if (phoneList!!.size == 0) "#aeb0b5" else "#386392"
                        binding.phoneBookRecommend.setBackgroundColor(Color.parseColor(color))
                        if (phoneList!!.size == 0){
                            binding.phoneBookRecommend.text = getString(R.string.phone_book_title)
                        }else {
                            binding.phoneBookRecommend.text = "${phoneList!!.size}${getString(R.string.phone_book_cnt)} " +
                                    getString(R.string.phone_book_title)
                        }
                        // Only the tapped row is redrawn to show its new check state.
                        phoneBookListAdapter!!.notifyItemChanged(position)
                    }
                }catch (e:Exception){ }
            }
        }))
        binding.phoneBookSearch.addTextChangedListener(textWatcher)
    }

    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // The clear button is shown only while the search box has text.
            binding.phoneBookSearchClear.visibility = if (TextUtils.isEmpty(binding.phoneBookSearch.text.toString())) View.INVISIBLE else View.VISIBLE
        }
        override fun afterTextChanged(s: Editable) {
            filter()
        }
    }

    /**
     * Rebuilds `list` from a fresh phone book read on every keystroke. Flags are copied back from
     * phoneList so selections survive searching. An empty query restores every contact.
     */
    fun filter() {
        try {
            // Lowercasing here and on the name below makes Latin name matching case-insensitive.
            val queryText = binding.phoneBookSearch.text.toString().lowercase(Locale.getDefault())
            list!!.clear()
            if (TextUtils.isEmpty(queryText)) {
                for (item in Utils.getPhoneBook(mCtx)) {
                    for (phone in phoneList!!) {
                        if (item.id == phone.get("id")) {
                            item.setFlag(true)
                        }
                    }
                    list!!.add(item)
                }
            }else {
                for (item in Utils.getPhoneBook(mCtx)) {
                    val name = item.name
                    for (phone in phoneList!!) {
                        if (item.id == phone.get("id")) {
                            item.setFlag(true)
                        }
                    }
                    // Tests run in order: HangulUtils first, then name substring, then number
                    // substring. The else-if chain adds a contact at most once even if several
                    // tests match.
                    if (HangulUtils.matchString(name, queryText)) { //한글
                        list!!.add(item)
                    } else if (name!!.lowercase(Locale.getDefault()).contains(queryText)) { //일반문자
                        list!!.add(item)
                    } else if (item.tel!!.contains(queryText)) { //전화번호
                        list!!.add(item)
                    }
                }
            }
            phoneBookListAdapter!!.notifyDataSetChanged()
        }catch (e:Exception){ }
    }

    private fun createDynamicLink(phone: String){
        binding.phoneBookProgress.visibility = View.VISIBLE
        // Long link to the deep link on the fixed domain, set to open this app's package on
        // Android.
        val mDynamicLink: DynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(getCheckDeepLink(phone))
            .setDynamicLinkDomain("links.example")
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder(packageName).build()
            )
            .buildDynamicLink()
        val mInvitationUrl = mDynamicLink.uri
        // Shorten the link
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLongLink(mInvitationUrl)
            .buildShortDynamicLink()
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    try {
                        val shortLink = task.result.shortLink
                        val msg = String.format(getString(R.string.phone_book_sms_msg), shortLink)
                        // Each number is followed by ";", so two picks give "A;B;" with a trailing
                        // separator in the smsto address.
                        var numbers = ""
                        for (phone in phoneList!!){
                            numbers += phone.get("tel")
                            numbers += ";"
                        }
                        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$numbers"))
                        intent.putExtra("sms_body", msg)
                        startActivity(intent)
                        // The screen closes once the SMS app is launched. The progress bar is
                        // hidden on success, on an exception and on a failed shortening task.
                        finish()
                        binding.phoneBookProgress.visibility = View.INVISIBLE
                    }catch (e:Exception){
                        binding.phoneBookProgress.visibility = View.INVISIBLE
                    }
                } else {
                    binding.phoneBookProgress.visibility = View.INVISIBLE
                }
            }
    }

    private fun getCheckDeepLink(phone: String): Uri {
        // The phone string is inserted into the query as is, without encoding.
        return Uri.parse("https://links.example/caregiver?phone=$phone")
    }
}
