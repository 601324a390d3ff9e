/*
 * Fills a RecyclerView with phone book entries: each row shows the name's first character, the
 * full name, a checkbox taken from isFlag and a formatted phone number. Rows are inflated from
 * item_phone_book, and the holder keeps a data binding for that view that onBindViewHolder writes
 * into.
 */
package kr.belravik.caregiver.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import kr.belravik.caregiver.R
import kr.belravik.caregiver.databinding.ItemPhoneBookBinding
import kr.belravik.caregiver.utils.Utils
import kr.belravik.caregiver.vo.PhoneBookVO

/**
 * Both the list and its items are nullable; a null list shows zero rows.
 */
class PhoneBookListAdapter(
    private val mList: List<PhoneBookVO?>?
) : BaseListAdapter<PhoneBookVO, PhoneBookListAdapter.PhoneBookListHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhoneBookListHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_phone_book, parent, false)

        return PhoneBookListHolder(view)
    }

    // The base class counts its own mList, which this adapter never sets.
    override fun getItemCount() = mList?.size ?: 0

    override fun onBindViewHolder(holder: PhoneBookListHolder, position: Int) {
        // Requires a non-null list and item at this position; otherwise it throws.
        val vo = mList!![position]!!
        if (!TextUtils.isEmpty(vo.name)) {
            // A name such as "Kim" shows "K" as its initial.
            holder.binding!!.itemPhoneBookPn.text = vo.name!!.substring(0, 1)
        }
        holder.binding!!.itemPhoneBookCheckbox.isChecked = vo.isFlag
        holder.binding!!.itemPhoneBookName.text = vo.name
        if(!TextUtils.isEmpty(vo.tel)) {
            // Empty numbers are skipped, so Utils.phoneFormat only receives non-empty input.
            holder.binding!!.itemPhoneBookTel.text = Utils.phoneFormat(vo.tel)
        }
    }

    inner class PhoneBookListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Binds the inflated row view to its generated binding class.
         */
        var binding: ItemPhoneBookBinding? = DataBindingUtil.bind(itemView)
    }
}
