/*
 * Static helpers for an Android app, reached only through the companion object, that read device
 * and telephony details, show toasts and dialogs, format phone numbers, compress and save bitmaps,
 * encrypt strings with AES, keep an error log file, delete and measure directories, compare
 * version strings, detect rooting, hash the app signature, log Branch events, scroll views and
 * read contacts. Most methods are independent; the shared state is the reused toast in `toast` and
 * the AES key and IV derived once from `KEY`. The error log is written by setSaveText, read by
 * getSaveText and removed by deleteSaveText, all on the one file from internalDataPath.
 */
package kr.belravik.caregiver.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.ContactsContract
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import io.branch.referral.util.BranchEvent

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kr.belravik.caregiver.Constants
import kr.belravik.caregiver.R
import kr.belravik.caregiver.vo.PhoneBookVO

/**
 * The lint suppression covers the hardware identifiers read below, ANDROID_ID and the line-1
 * number.
 */
@SuppressLint("HardwareIds")
class Utils {
  companion object {
    /**
     * Must hold at least 32 characters, or the substring calls below throw when the companion
     * object is first used.
     */
    private const val KEY = "YOUR_ENCRYPTION_KEY_PLACEHOLDER__"

    private const val IV_PARAM_LENGTH = 0x10
    private const val AES_KEY_LENGTH = 0x20
    /**
     * Single toast shared by toastShowing and toastCancel, so repeated messages replace each other
     * instead of queueing.
     */
    private var toast: Toast? = null

    /**
     * Key and IV both come from the start of the same string, so the IV is the key's first 16
     * characters and never changes between calls.
     */
    private val AES_KEY = KEY.substring(0, AES_KEY_LENGTH) // 32 bytes
    private val IV_PARAM_KEY = KEY.substring(0, IV_PARAM_LENGTH) // 16 bytes

    // 전화번호 가져오기
    fun getPhoneNumber(mCtx: Context): String {
      val permissionCheck = ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.READ_PHONE_STATE)
      // Without READ_PHONE_STATE an empty string comes back rather than an exception.
      if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
        return ""
      }
      val telManager = mCtx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
      var phoneNumber = ""
      try {
        // A null line-1 number fails the non-null assignment, which the catch swallows, leaving
        // the empty string.
        phoneNumber = telManager.line1Number
        // Turns the Korean country prefix into a leading zero, e.g. "+821012345678" becomes
        // "01012345678".
        phoneNumber = phoneNumber.replace("+82", "0")
      } catch (ignored: Exception) { }
      return phoneNumber
    }

    // 전화번호 포맷
    fun phoneFormat(phone: String?): String {
      if (phone == null) return ""
      // Eight digits are split 4-4, e.g. "15881234" becomes "1588-1234".
      return if (phone.length == 8) {
        Regex("^([0-9]{4})([0-9]{4})$")
          .replaceFirst(phone, "$1-$2")
      } else if (phone.length == 12) {
        Regex("(^[0-9]{4})([0-9]{4})([0-9]{4})$")
          .replaceFirst(phone, "$1-$2-$3")
      } else {
        // The `^` binds only to the "02" branch: "0212345678" becomes "02-1234-5678" and
        // "01012345678" becomes "010-1234-5678"; input that does not match comes back unchanged.
        Regex("(^02|[0-9]{3})([0-9]{3,4})([0-9]{4})$")
          .replaceFirst(phone, "$1-$2-$3")
      }
    }

    @SuppressLint("ShowToast")
    fun showToast(activity: Activity, message: String, gravityY:Int?) {
      val inflater = activity.layoutInflater
      val layout = inflater.inflate(
        R.layout.toast_layout,
        activity.findViewById<ViewGroup>(R.id.toast_layout_root)
      )
      val text = layout.findViewById<TextView>(R.id.toast_text_view)
      text.text = message
      // Builds a new Toast on each call and does not touch the shared `toast` field, so
      // toastCancel cannot cancel it.
      val toast = Toast(activity)
      toast.view = layout
      // With no offset the toast keeps its default position; otherwise it sits at the bottom,
      // raised by gravityY pixels.
      if(gravityY!=null) {
        toast.setMargin(0f, 0f)
        toast.setGravity(Gravity.BOTTOM, 0, gravityY)
      }
      toast.duration = Toast.LENGTH_SHORT
      toast.show()
    }

    // 토스트 띄우기
    fun toastShowing(mCtx: Context?, msg: String?) {
      // The first call creates the toast with the given context; later calls only swap the text on
      // that same instance.
      if (toast==null) toast = Toast.makeText(mCtx, msg, Toast.LENGTH_SHORT)
      else toast!!.setText(msg)
      toast!!.show()
    }

    fun toastCancel() {
      if (toast!=null) toast!!.cancel()
    }

    // 숫자 체크
    fun checkNumber(str: String): Boolean {
      // An empty string is rejected explicitly, since the loop alone would return true.
      if (str == "") return false
      for (x in str.toCharArray()) {
        // 48..57 are the character codes of '0'..'9', so any sign, space or decimal point makes
        // the result false.
        if (x.toInt() !in 48..57) return false
      }
      return true
    }

    // 네트워크 상태 체크
    fun isNetworkState(mCtx: Context): Boolean {
      val connMgr = mCtx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      //mobile network check
      val mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
      //wifi network check
      val wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
      //status
      val isMobile = if (mobileInfo != null) connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!!
        .isAvailable && connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!!.isConnectedOrConnecting else false
      val isWifi = if (wifiInfo != null) connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!
        .isAvailable && connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!.isConnectedOrConnecting else false
      return isWifi || isMobile
    }

    // 앱 유저 에이전트
    fun getUserAgent(mCtx: Context): String {
      // Example: version name "1.2.3" yields "AppANDROID/1.2.3".
      return "AppANDROID/" + getAppVersion(mCtx)
    }

    // 비트맵 압축
    fun fileToBitmap(filePath: String?): Bitmap {
      var bitmap = BitmapFactory.decodeFile(filePath)
      val inSampleSize = 1
      // Large images are re-decoded with a growing sample factor until at least one side drops
      // below 1024 pixels.
      if (bitmap.width >= 1024 && bitmap.height >= 1024) {
        val options = BitmapFactory.Options()
        options.inSampleSize = inSampleSize
        while (bitmap.width >= 1024 && bitmap.height >= 1024) {
          // The factor starts at 2 on the first pass, since the initial decode was already at full
          // size.
          options.inSampleSize++
          bitmap = BitmapFactory.decodeFile(filePath, options)
        }
      }
      var fileSize = 204800
      // Quality starts at 104 so the first pass compresses at 99, then 94, 89 and so on, stopping
      // once the JPEG is under 204800 bytes or after the pass at quality 4.
      var quality = 104
      var outBytes = ByteArray(0)
      while (fileSize >= 204800 && quality > 4) {
        val out = ByteArrayOutputStream()
        quality -= 5
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        outBytes = out.toByteArray()
        fileSize = outBytes.size
      }
      bitmap = BitmapFactory.decodeByteArray(outBytes, 0, outBytes.size)
      val matrix = Matrix()
      // Every returned bitmap is rotated 90 degrees clockwise, whatever the source orientation.
      matrix.postRotate(90f)
      bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
      return bitmap
    }

    // 비트맵 저장
    fun saveBitmapAsFile(bitmap: Bitmap, filepath: String?): File {
      val file = File(filepath)
      try {
        file.createNewFile()
        val fos = FileOutputStream(file)
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        fos.close()
      } catch (e: Exception) {
        e.printStackTrace()
      }
      // The File is returned even when writing failed, so callers cannot tell success from the
      // return value.
      return file
    }

    // 암호화 프리픽스
    fun encrptionPrefix(pref: E777SharedPreferences): String {
      val authorization = pref.getAuthorization()
      // Skips the first seven characters and keeps the next eight, then adds an underscore; an
      // authorization shorter than 15 characters throws.
      return authorization.substring(7, 15) + "_"
    }

    // AES256 암호화
    fun aes256Encryption(plainText: String): String {
      // "e.f" is what callers receive if encryption throws.
      var result = "e.f"
      try {
        val keySpec = SecretKeySpec(AES_KEY.toByteArray(), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // CBC with a fixed IV makes the output deterministic: equal plaintexts always give equal
        // ciphertexts.
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, IvParameterSpec(IV_PARAM_KEY.toByteArray()))
        // NO_WRAP keeps the Base64 text on a single line with no trailing newline.
        result = Base64.encodeToString(cipher.doFinal(plainText.toByteArray()), Base64.NO_WRAP)
      } catch (e: Exception) {
        e.printStackTrace()
        Log.e(Utils::class.java.simpleName, "aes256Encryption: encrypt failed", e)
      }
      return result
    }

    // 에러 로그 데이터
    fun setErrorLogData(mCtx: Context, pref: E777SharedPreferences, errorMessage:String?): String {
      // One "label : value" line per field, ending with the caller's message, suited to appending
      // with setSaveText.
      return "Device Id : " + getDeviceId(mCtx) + "\n" +
        "Device OS : " + getDeviceOS() + "\n" +
        "Device Model : " + Utils.getDeviceModel() + "\n" +
        "Device App Version : " + getAppVersion(mCtx) + "\n" +
        "UserId : " + pref.getUserId() + "\n" +
        "RSA Public Key : " + pref.getRSAPublicKey() + "\n" +
        "Error Message : " + errorMessage + "\n"
    }

    // 디바이스 아이디
    fun getDeviceId(mCtx: Context): String {
      return Settings.Secure.getString(mCtx.contentResolver, Settings.Secure.ANDROID_ID)
    }

    // 디바이스 모델
    fun getDeviceModel(): String {
      return Build.MODEL
    }

    // 디바이스 OS
    fun getDeviceOS(): String {
      return Build.VERSION.RELEASE
    }

    // 앱 버전
    fun getAppVersion(mCtx: Context): String {
      var version = ""
      try {
        // A null versionName becomes the text "null" through toString; a missing package leaves
        // the empty string.
        version = mCtx.packageManager.getPackageInfo(mCtx.packageName, 0).versionName.toString()
      } catch (e: PackageManager.NameNotFoundException) { }
      return version
    }

    // 외부 사용자 디렉토리
    fun sdCardPath(): String {
      return Constants.SDCARD + "/BELRAVIK/"
    }

    // 내부 앱 디렉토리
    fun internalDataPath(mCtx: Context): File {
      // Single fixed file in app-private storage, shared by setSaveText, getSaveText and
      // deleteSaveText.
      return File(mCtx.filesDir, "errorLog.txt")
    }

    // 텍스트 저장
    fun setSaveText(mCtx: Context, saveData: String): File {
      val fullPath = internalDataPath(mCtx)
      try {
        val mNow = System.currentTimeMillis()
        val mReDate = Date(mNow)
        // "kk" prints hours 1 to 24, so midnight appears as 24 rather than 00.
        val mFormat = SimpleDateFormat("yyyy-MM-dd kk:mm:ss")
        val mFormatDate = mFormat.format(mReDate)
        // Opened in append mode, so each call adds a timestamped block after the existing log.
        val buf = BufferedWriter(FileWriter(fullPath, true))
        buf.append("[$mFormatDate]\n$saveData")
        buf.newLine()
        buf.close()
      } catch (e: Exception) {
        e.printStackTrace()
      }
      // Returned even if the write failed, because exceptions are only printed.
      return fullPath
    }

    // 텍스트 불러오기
    fun getSaveText(mCtx: Context) {
      try {
        var string = ""
        val fullPath = internalDataPath(mCtx)
        // A missing file is caught here, so the content is printed as empty and the outer toast is
        // not shown.
        try {
          val reader: BufferedReader = BufferedReader(FileReader(fullPath))
          var line: String?
          while (reader.readLine().also { line = it } != null) {
            string += line
            string += "\n"
          }
          reader.close()
        } catch (e: FileNotFoundException) {
          e.printStackTrace()
        } catch (e: IOException) {
          e.printStackTrace()
        }
        println("dev data : $string")
      } catch (e: Exception) {
        toastShowing(mCtx, "저장된 텍스트 없음")
        e.printStackTrace()
      }
    }

    // 텍스트 파일 삭제
    fun deleteSaveText(mCtx: Context) {
      val fullPath = internalDataPath(mCtx)
      if (fullPath.exists()) {
        // Outcome is only printed to standard output; the caller gets nothing back.
        if (fullPath.delete()) println("파일삭제 성공") else println("파일삭제 실패")
      } else {
        println("파일이 존재하지 않습니다.")
      }
    }

    // 파일 삭제
    fun deleteDir(path: String?): Boolean {
      var sub: String
      try {
        val dir = File(path)
        // If the path exists but is a file, this is null and the `!!` below throws, which the
        // catch turns into false.
        val fileArr: Array<File>? = dir.listFiles()
        if (dir.exists()) {
          for (file in fileArr!!) {
            if (file.isDirectory) {
              sub = file.absolutePath
              // Depth-first: children are emptied before their parent directory is deleted.
              deleteDir(sub)
            } else {
              file.delete()
            }
          }
          dir.delete()
        }
        // True also when the path does not exist, and the results of the individual deletes are
        // not checked.
        return true
      } catch (e: Exception) {
        println("dev delete error : $e")
        return false
      }
    }

    // 파일 사이즈
    fun dirSize(dir: File): Long {
      // Sums file lengths in bytes recursively; a path that does not exist gives 0.
      var result: Long = 0
      if (dir.exists()) {
        val fileList = dir.listFiles()
        for (i in fileList.indices) {
          // Recursive call if it's a directory
          if (fileList[i].isDirectory) {
            result += dirSize(fileList[i])
          } else {
            // Sum the file size in bytes
            result += fileList[i].length()
          }
        }
      }
      return result // return the file size
    }

    // 업데이트 체크
    fun checkUpdateVersion(appVersion: String, marketVersion: String): Boolean {
      var result = false
      var marketVersionArr = marketVersion.split(".")
      var appVersionArr = appVersion.split(".")
      // Needs three dot-separated numeric parts in each string; anything else counts as no update,
      // and parts after the third are ignored.
      if (marketVersionArr.count() < 3 || appVersionArr.count() < 3) return false
      var marketNewThousand = marketVersionArr[0].toIntOrNull() ?: return false
      var marketNewHundred = marketVersionArr[1].toIntOrNull() ?: return false
      var marketNewTen = marketVersionArr[2].toIntOrNull() ?: return false
      var appOldThousand = appVersionArr[0].toIntOrNull() ?: return false
      var appOldHundred = appVersionArr[1].toIntOrNull() ?: return false
      var appOldTen = appVersionArr[2].toIntOrNull() ?: return false
      // Parts compare as numbers, so app "1.9.5" against market "1.10.0" is an update because 9 <
      // 10.
      if (appOldThousand < marketNewThousand) return true
      else if (appOldThousand > marketNewThousand) return false
      if (appOldHundred < marketNewHundred) return true
      else if (appOldHundred > marketNewHundred) return false
      // Equal versions fall through with result still false.
      if (appOldTen < marketNewTen) result = true
      return result
    }

    // 얼럿
    fun showAlertDialog(mCtx: Context, msg: String?, positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?) {
      val builder = AlertDialog.Builder(mCtx)
      builder.setTitle(mCtx.getString(R.string.noti_title))
      // The dialog cannot be dismissed by back or outside taps, only through its buttons.
      builder.setMessage(msg)
        .setCancelable(false)
        .setPositiveButton(mCtx.getString(R.string.ok), positiveListener)
      // The cancel button appears only when a negative listener is passed; the OK button is always
      // added.
      if (negativeListener!=null) builder.setNegativeButton(mCtx.getString(R.string.cancel), negativeListener)
      val dialog: AlertDialog = builder.create()
      dialog.setCanceledOnTouchOutside(false)
      dialog.show()
    }

    // 루팅
    fun checkRooting(): Boolean {
      val paths: Array<String> = arrayOf(
        "/sbin/su",
        "/system/su",
        "/system/bin/su",
        "/system/sbin/su",
        "/system/xbin/su",
        "/system/xbin/mu",
        "/system/bin/.ext/.su",
        "/system/usr/su-backup",
        "/data/data/com.noshufou.android.su",
        "/system/app/Superuser.apk",
        "/system/app/su.apk",
        "/system/bin/.ext",
        "/system/xbin/.ext",
        "/data/local/xbin/su",
        "/data/local/bin/su",
        "/system/sd/xbin/su",
        "/system/bin/failsafe/su",
        "/data/local/su",
        "/su/bin/su"
      )

      val buildTags = Build.TAGS
      // Cheapest check first: a build signed with test keys counts as rooted without touching the
      // file system.
      if (buildTags != null && buildTags.contains("test-keys")) {
        return true
      }

      for (path in paths) {
        if (File(path).exists()) return true
      }

      return try {
        // If launching "su" does not throw, a su binary exists and the device counts as rooted.
        Runtime.getRuntime().exec("su")
        true
      } catch (e: Exception) {
        false
      }
    }

    // 앱 키 해시
    fun getAppKeyHash(mCtx: Context): String {
      var packageInfo: PackageInfo?
      var something = ""
      try {
        packageInfo = mCtx.packageManager.getPackageInfo(mCtx.packageName, PackageManager.GET_SIGNATURES)
        // Only the last signature's hash survives the loop.
        for (signature in packageInfo!!.signatures!!) {
          val md: MessageDigest
          md = MessageDigest.getInstance("SHA")
          md.update(signature.toByteArray())
          // Flag 0 is Base64 DEFAULT, so the result ends with a newline.
          something = String(android.util.Base64.encode(md.digest(), 0))
        }
      } catch (e1: Exception) {
        Log.e("dev name not found", e1.toString())
      }
      return something
    }

    // 사인
    fun getSignature(mCtx: Context): String {
      var packageInfo: PackageInfo?
      try {
        packageInfo = mCtx.packageManager.getPackageInfo(
          mCtx.packageName,
          PackageManager.GET_SIGNATURES
        )
        var signature: Signature? = null
        // Only the first signature is hashed; with none, the digest of empty input is returned.
        if (packageInfo.signatures != null) {
          signature = packageInfo.signatures!![0]
        }
        val md = MessageDigest.getInstance("SHA")
        if (signature != null) {
          md.update(signature.toByteArray())
        }
        return Base64.encodeToString(md.digest(), 0)
      } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
      } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
      }
      return ""
    }

  // 브랜치 이벤트 트래킹
    fun trackBranchEvent(eventName: String, context: Context, alias: String, data: List<Pair<String, Any?>>) {
      val branchEvent = BranchEvent(eventName)
      try {
        data.forEach {
          // Values become strings, so a null value is sent as the text "null".
          branchEvent.addCustomDataProperty(it.first, it.second.toString())
        }
      } catch (e: Exception) {
      }

      // Alias and logging run even if adding a property threw.
      branchEvent.setCustomerEventAlias(alias)
      branchEvent.logEvent(context)
    }

    fun scrollToView(view: View?, scrollView: ScrollView?, count: Int) {
      if(view!=null && view!=scrollView) {
        // Adds each ancestor's top offset while walking up to the scroll view, giving the view's
        // position inside the scroll content: top 40 inside a child at 300 with count 0 scrolls to
        // 340.
        scrollToView(view.parent as View, scrollView, view.top + count)
      } else if(scrollView!=null) {
        // The scroll is delayed 200 ms on the calling thread's Handler, so this must run on a
        // thread with a Looper.
        Handler().postDelayed({
          scrollView.smoothScrollTo(0, count)
        }, 200)
      }
    }

    fun getPhoneBook(mCtx: Context): MutableList<PhoneBookVO> {
      val phoneBook = mutableListOf<PhoneBookVO>()
      val contentResolver = mCtx.contentResolver
      val uri: Uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
      //projection null을 하면 모든 정보를 가져옵니다.
      val projection = arrayOf(
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER
      )
      val order = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
      // Each phone number is one row, so a contact with two numbers appears twice with the same
      // id.
      val c: Cursor? = contentResolver.query(uri, projection, null, null, order)
      if (c != null) {
        while (c.moveToNext()) {
          val projectionId: Int = c.getColumnIndex(projection[0])
          val projectionName: Int = c.getColumnIndex(projection[1])
          val projectionTel: Int = c.getColumnIndex(projection[2])
          val id = c.getString(projectionId)
          val name = c.getString(projectionName)
          val tel = c.getString(projectionTel)
          phoneBook.add(PhoneBookVO().apply {
            this.id = id
            this.name = name
            this.tel = tel
          })
        }
      }
      // A null cursor yields an empty list.
      c?.close()
      return phoneBook
    }

    fun getDisplayDPI(): Int
    {
      // System resources give the whole display's metrics, independent of any activity or app
      // configuration.
      return Resources.getSystem().displayMetrics.densityDpi
    }

    fun getDisplaySize(): Pair<Int, Int>
    {
      // Width first, then height, in pixels for the current orientation.
      return Resources.getSystem().displayMetrics.widthPixels to Resources.getSystem().displayMetrics.heightPixels
    }
  }
}
