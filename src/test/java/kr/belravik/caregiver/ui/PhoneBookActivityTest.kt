/*
 * Checks PhoneBookActivity against a fake Contacts provider, registered under the contacts
 * authority before the activity is built so that its start-up query reads the three rows below.
 * Rows are picked with real touch events on the RecyclerView and the search box is filled through
 * setText. After each step the main looper runs for 100 ms, so posted work, including work delayed
 * by up to that long, is done before the visible rows are read back. The tests then check the
 * recommend button's label and colour, the SMS intent it starts, the search rules and that a
 * selection survives filtering.
 */
package kr.belravik.caregiver.ui

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import kr.belravik.caregiver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneBookActivityTest {

    /** The Contacts provider's phone rows, ordered by name when the query asks for it. */
    class Contacts : ContentProvider() {
        /**
         * Rows hold contact id, display name and number in the order of columns. They are stored
         * out of name order, so the list shows Alice, 김철수, 홍길동 only when the activity's query
         * sorts by display name.
         */
        private val rows = listOf(listOf("3", "홍길동", "01011112222"), listOf("1", "Alice", "0212345678"), listOf("2", "김철수", "01033334444"))
        private val columns = listOf(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER)
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
            MatrixCursor(projection).apply {
                // Sorting uses plain String order, which puts Latin before Hangul: Alice, then 김
                // (U+AE40), then 홍 (U+D64D).
                val ordered = if (sortOrder?.startsWith(Phone.DISPLAY_NAME) == true) rows.sortedBy { it[1] } else rows
                // The caller must pass a projection naming only these three columns; each row is
                // built in the projection's order by looking each name up in columns.
                ordered.forEach { row -> addRow(projection!!.map { row[columns.indexOf(it)] }) }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private lateinit var book: PhoneBookActivity
    /**
     * Looked up on each use, since book is assigned only in setUp.
     */
    private val list get() = book.findViewById<RecyclerView>(R.id.phone_book_list)
    private val recommend get() = book.findViewById<TextView>(R.id.phone_book_recommend)

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        book = Robolectric.buildActivity(PhoneBookActivity::class.java).setup().get()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Only rows laid out as RecyclerView children are read, so the tests rely on every matching
     * contact being on screen.
     */
    private fun names() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_phone_book_name).text.toString() }

    private fun tap(name: String) {
        // A name not shown gives index -1, and getChildAt(-1) returns null, so tapping a hidden
        // contact fails here.
        val row = list.getChildAt(names().indexOf(name))
        val x = row.x + row.width / 2f
        val y = row.y + row.height / 2f
        val time = SystemClock.uptimeMillis()
        // Coordinates are the row's centre relative to the list, which is what the list's
        // dispatchTouchEvent expects, so the activity's own touch handling selects the row.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    private fun search(text: String): List<String> {
        book.findViewById<EditText>(R.id.phone_book_search).setText(text)
        idle()
        return names()
    }

    @Test
    fun selectedContactsGetTheInviteLinkBySms() {
        assertEquals(listOf("Alice", "김철수", "홍길동"), names())
        tap("김철수")
        tap("홍길동")
        // Two selections give "2", the phone_book_cnt text, a space and the title. The background
        // turns to the active colour.
        assertEquals("2" + book.getString(R.string.phone_book_cnt) + " " + book.getString(R.string.phone_book_title), recommend.text)
        assertEquals(Color.parseColor("#386392"), (recommend.background as ColorDrawable).color)

        recommend.performClick()
        idle()
        val sms = shadowOf(book).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        // Numbers follow the order of tapping, 김철수 then 홍길동, each followed by a semicolon, the
        // last included.
        assertEquals("smsto:01033334444;01011112222;", sms.dataString)
        // (?s) lets .* cross line breaks. The body must end with a newline and a link whose code
        // is lowercase hex.
        assertTrue(sms.getStringExtra("sms_body")!!.matches(Regex("(?s).*\nhttps://links\\.example/[0-9a-f]+")))
        assertTrue(book.isFinishing)
    }

    @Test
    fun searchMatchesInitialsNameOrNumberAndKeepsTheSelection() {
        tap("Alice")
        // ㅎㄱ finds 홍길동 by the initial consonants of its syllables: 홍 gives ㅎ and 길 gives ㄱ.
        assertEquals(listOf("홍길동"), search("ㅎㄱ"))
        assertEquals(listOf("Alice"), search("ALI"))
        // 3333 occurs only inside 01033334444, so numbers match by substring, and ALI above shows
        // that names match regardless of case.
        assertEquals(listOf("김철수"), search("3333"))
        assertEquals(listOf("Alice", "김철수", "홍길동"), search(""))
        // Alice, ticked before filtering, is still checked once the filter is cleared.
        assertTrue(list.getChildAt(0).findViewById<android.widget.CheckBox>(R.id.item_phone_book_checkbox).isChecked)
    }

    @Test
    fun withNothingSelectedRecommendDoesNothing() {
        tap("Alice")
        // A second tap on the same row deselects it, so nothing is selected.
        tap("Alice")
        assertEquals(book.getString(R.string.phone_book_title), recommend.text)
        assertEquals(Color.parseColor("#aeb0b5"), (recommend.background as ColorDrawable).color)
        recommend.performClick()
        idle()
        assertNull(shadowOf(book).nextStartedActivity)
        assertFalse(book.isFinishing)
    }
}
