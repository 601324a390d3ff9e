/*
 * Base activity that the app's screens extend. In onCreate it sets up an edge-to-edge window,
 * builds one Retrofit service, and from it the repositories and three activity-scoped view models,
 * so subclasses may use them only after super.onCreate. It also drives location sharing for the
 * accompany socket. An error callback reconnects the socket or re-checks GPS. checkGPSEnabled and
 * checkBackgroundPermission either run polling at once or send the user to a settings dialog, the
 * app settings screen or a permission request. Those paths come back through onActivityResult or
 * onRequestPermissionsResult, which restart polling with the shared currentJobId.
 */
package kr.belravik.caregiver.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.firebase.analytics.FirebaseAnalytics
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.normal.TedPermission

import io.adrop.ads.Adrop

import kr.belravik.caregiver.Constants
import kr.belravik.caregiver.R
import kr.belravik.caregiver.factory.ViewModelFactory
import kr.belravik.caregiver.lib.network.retrofit.DefaultRestClient
import kr.belravik.caregiver.lib.network.retrofit.RetrofitService
import kr.belravik.caregiver.repository.CertificationRepository
import kr.belravik.caregiver.repository.CommonRepository
import kr.belravik.caregiver.repository.FileDownloadRepositoryImpl
import kr.belravik.caregiver.utils.BackPressCloseHandler
import kr.belravik.caregiver.utils.E777SharedPreferences
import kr.belravik.caregiver.utils.LogUtil
import kr.belravik.caregiver.utils.Utils
import kr.belravik.caregiver.utils.device.LocationHelper
import kr.belravik.caregiver.utils.socket.AccompanySocketManager
import kr.belravik.caregiver.utils.socket.DataCallback
import kr.belravik.caregiver.utils.socket.SocketEnums
import kr.belravik.caregiver.viewModel.CertificationViewModel
import kr.belravik.caregiver.viewModel.CommonViewModel
import kr.belravik.caregiver.viewModel.FileDownloadViewModel

open class BaseActivity : FragmentActivity() {
    /**
     * Lazy so that javaClass resolves to the concrete subclass, and log lines carry that screen's
     * name rather than BaseActivity.
     */
    protected val tagLog: String by lazy { javaClass.simpleName }
    lateinit var mCtx: Context
    protected var backPressCloseHandler: BackPressCloseHandler? = null
    var pref: E777SharedPreferences? = null
    protected var defaultRestClient: DefaultRestClient<RetrofitService>? = null
    protected var retrofitService: RetrofitService? = null
    lateinit var commonViewModel: CommonViewModel
    protected lateinit var certificationViewModel: CertificationViewModel
    lateinit var fileDownloadViewModel: FileDownloadViewModel
    protected var firebaseAnalytics: FirebaseAnalytics? = null // Firebase Analytics
    /**
     * Job used when polling restarts from the activity-result and permission-result callbacks. It
     * stays 1 until recursionSocketConnection reports a successful connect and stores its jobId.
     */
    protected var currentJobId = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.i(tagLog, "onCreate()")
        // Runs before super.onCreate and before any subclass calls setContentView, so the
        // transparent, drawn-behind status bar is in place before content exists.
        window.apply {
            //해당 플래그가 있어야지 컬러시스템 바 플래그를 사용할 수 있다.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //앱에서 상태바를 컨트롤하겠다는 의미
            statusBarColor = getColor(R.color.transparent) // 상태바 색 투명으로 바꾸기.
            // Plain assignment replaces every earlier system UI visibility flag with only the
            // light-status-bar flag.
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) // 상태바 아이콘 검정색으로 바꾸기.
            WindowCompat.setDecorFitsSystemWindows(window, false) // 상태바 영역까지 화면 영역 확대
        }

        super.onCreate(savedInstanceState)
        mCtx = this@BaseActivity
        pref = E777SharedPreferences.getInstance(mCtx)
        backPressCloseHandler = BackPressCloseHandler(this@BaseActivity)
        defaultRestClient = DefaultRestClient()
        // The later !! uses of retrofitService depend on this assignment having just happened.
        retrofitService = defaultRestClient!!.getClient(RetrofitService::class.java)

        val commonRepository = CommonRepository(retrofitService!!)
        val certificationRepository = CertificationRepository(retrofitService!!)
        val fileRepository = FileDownloadRepositoryImpl(this@BaseActivity)
        // One factory receives all three repositories. The provider is scoped to this activity, so
        // each get returns the same instance for the activity's lifetime.
        val factory = ViewModelFactory(mCtx, commonRepository, certificationRepository, fileRepository)
        val viewModelProvider = ViewModelProvider(this@BaseActivity, factory)
        commonViewModel = viewModelProvider.get(CommonViewModel::class.java)
        certificationViewModel = viewModelProvider.get(CertificationViewModel::class.java)
        fileDownloadViewModel = viewModelProvider.get(FileDownloadViewModel::class.java)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this@BaseActivity) // Firebase Analytics 초기화

        // Registered again on every onCreate and removed in onDestroy. The listener passes the
        // whole preferences object to LogUtil and does not use the changed key.
        E777SharedPreferences.getInstance(this@BaseActivity).registerPrefObserver { preferences, key ->
            LogUtil.registerSharedPreferencesLog(preferences!!)
        }
        // Called on each activity creation, always with the application object and true.
        Adrop.initialize(this.application, true)
        // Runs before subclasses set content, so it targets the android.R.id.content container
        // itself. applyEdgeToEdgeInsets later targets that container's first child.
        inputMethodEditorSetting()
    }

    override fun onStart() {
        super.onStart()
        LogUtil.i(tagLog, "onStart()")
    }

    override fun onResume() {
        super.onResume()
        LogUtil.i(tagLog, "onResume()")
    }

    override fun onPause() {
        super.onPause()
        LogUtil.i(tagLog, "onPause()")
    }

    override fun onStop() {
        super.onStop()
        LogUtil.i(tagLog, "onStop()")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.i(tagLog, "onDestroy()")
        // Pairs with the observer registration in onCreate.
        E777SharedPreferences.getInstance(this).unRegisterPrefObserver()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.i(tagLog, "onActivityResult() $data")
        when (requestCode) {
            // checkGPSEnabled passes this request code to showGPSOnPopup. Cancelling the
            // location settings dialog only shows an error. Accepting it goes through the
            // background permission check before polling starts.
            Constants.REQUEST_GPS_DEVICE_ACCOMPANY -> {
                when (resultCode) {
                    Activity.RESULT_CANCELED -> {
                        // Posts the dialog to the main thread.
                        runOnUiThread {
                            setCommonDialog(getString(R.string.error_gps_provider_disabled))
                        }
                    }
                    Activity.RESULT_OK -> {
                        checkBackgroundPermission {
                            AccompanySocketManager.startPollingAccompanyInfo(
                                this,
                                currentJobId
                            )
                        }
                    }
                }
            }
            // This code returns from the app settings screen opened in checkBackgroundPermission. The
            // result code is not read. The permission is checked again instead, and polling starts
            // only if it is now granted.
            Constants.REQUEST_BACKGROUND_LOCATION -> {
                // Below Q the same request code is not handled here; it arrives through
                // onRequestPermissionsResult after a runtime request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    )
                        AccompanySocketManager.startPollingAccompanyInfo(this, currentJobId)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Below Q the same code comes from the runtime requestPermissions call. Polling needs
        // both fine and coarse location granted.
        if (requestCode == Constants.REQUEST_BACKGROUND_LOCATION && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            )
                AccompanySocketManager.startPollingAccompanyInfo(this, currentJobId)
        }
    }

    /**
     * Each overload re-attaches the inset listener, so whichever root view was just set gets
     * edge-to-edge padding.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        applyEdgeToEdgeInsets()
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        applyEdgeToEdgeInsets()
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        super.setContentView(view, params)
        applyEdgeToEdgeInsets()
    }

    private fun inputMethodEditorSetting() {
        //키보드 높이만큼 하단 패딩 적용
        val rootView = findViewById<View>(android.R.id.content)
        // Pads the content container's bottom by the keyboard height. For example, an 800px
        // keyboard gives 800 bottom padding, and a hidden keyboard gives 0. Left, top and right
        // padding are kept.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val insetIme = insets.getInsets(WindowInsetsCompat.Type.ime())
            val bottomPadding = insetIme.bottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottomPadding)
            // Insets are returned unconsumed, so the child's listener from applyEdgeToEdgeInsets
            // still receives them.
            insets
        }

        // Forces an inset dispatch now, instead of waiting for the next inset change.
        ViewCompat.requestApplyInsets(rootView)
    }

    // WindowInsets 적용 로직
    private fun applyEdgeToEdgeInsets() {
        // 1. 콘텐츠가 담길 루트 뷰를 찾습니다. (첫 번째 자식이 없다면 스킵)
        val contentParent = findViewById<ViewGroup>(android.R.id.content)
        // If no layout has been set yet, no listener is attached.
        val rootView = contentParent.getChildAt(0) ?: return

        // 2. 인셋 리스너 설정
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, windowInsets ->
            val barInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())

            // 3. 키보드 대응: 키보드가 나타나면 하단 패딩을 제거
            val bottomPadding = if (imeInsets.bottom > 0) {
                0
            } else {
                barInsets.bottom
            }

            // 4. 패딩 적용 (상, 좌, 우는 안전하게 확보하고 하단만 조절)
            view.setPadding(
                barInsets.left,
                barInsets.top,
                barInsets.right,
                bottomPadding
            )

            // Marks the system window insets as consumed, so views further down do not pad for the
            // bars again.
            windowInsets.consumeSystemWindowInsets()
        }

        // 5. 시스템에 인셋 적용 요청
        ViewCompat.requestApplyInsets(rootView)
    }

    /**
     * Needs onCreate to have run, because both view models are lateinit. Errors from either view
     * model are written to a log file and uploaded through commonViewModel, including
     * certification errors.
     */
    open fun getLiveData() {
        commonViewModel.errorMessage.observe(this) { errorBody ->
            val logData = Utils.setErrorLogData(this, pref!!, errorBody)
            val createLogFile = Utils.setSaveText(this, logData)
            commonViewModel.sendDeviceLogApi(createLogFile)
        }

        certificationViewModel.errorMessage.observe(this) { errorBody ->
            val logData = Utils.setErrorLogData(this, pref!!, errorBody)
            val createLogFile = Utils.setSaveText(this, logData)
            commonViewModel.sendDeviceLogApi(createLogFile)
        }
    }

    /**
     * TedPermission runs the check and shows the denied message when the user refuses. The
     * listener may be null, in which case no result is delivered.
     */
    fun permissionCheck(
        permissionListener: PermissionListener?,
        permissionList: ArrayList<String>
    ) {
        TedPermission.create()
            .setPermissions(*permissionList.toTypedArray())
            .setDeniedMessage(mCtx.getString(R.string.alert_msg_permission_text))
            .setPermissionListener(permissionListener)
            .check()
    }

    /**
     * pref userId check
     */
    protected fun getPrefUserId(): Int {
        // Null, empty and "undefined" all map to 0. Any other non-numeric text makes toInt throw
        // NumberFormatException.
        return if (pref!!.userId.isNullOrEmpty() || pref!!.userId.equals("undefined")) {
            0
        } else {
            pref!!.userId.toString().toInt()
        }
    }

    /**
     * The status callback is installed before connect so that this attempt's result is seen. On
     * error or timeout the retry button calls this method again with the same job and callback,
     * installing a fresh callback and reconnecting. The other button only shows a toast. Statuses
     * other than these four are ignored.
     */
    protected fun recursionSocketConnection(jobId: Int, successCallback: (() -> Unit)?) {
        AccompanySocketManager.apply {
            setStatusCallback {
                when (it.status) {
                    SocketEnums.Status.CONNECTED, SocketEnums.Status.ALREADY_CONNECTED -> {
                        // Stored before joining, so later polling restarts use the job this
                        // connection joined.
                        currentJobId = jobId
                        joinRoom(jobId)
                        successCallback?.invoke()
                    }
                    SocketEnums.Status.CONNECTION_ERROR, SocketEnums.Status.CONNECTION_TIMEOUT -> {
                        this@BaseActivity.runOnUiThread {
                            Utils.showAlertDialog(this@BaseActivity, getString(R.string.socket_error_retry_msg), { dialog, which ->
                                recursionSocketConnection(jobId, successCallback)
                            }, { dialog, which ->
                                Toast.makeText(this@BaseActivity, getString(R.string.network_error_msg), Toast.LENGTH_SHORT).show()
                            })
                        }
                    }
                    else -> {}
                }
            }
            connect()
        }
    }

    /**
     * Replaces the socket manager's data callback. Only error events are acted on; other data and
     * unlisted errors are ignored.
     */
    fun setAccompanyErrorCallback() {
        AccompanySocketManager.setDataCallback {
            when (it) {
                is DataCallback.Error -> {
                    when (it.error) {
                        SocketEnums.Error.BROKEN_CONNECTION -> {
                            // After a broken connection, the socket is reconnected and rejoined
                            // first. GPS and permission are then checked again before polling
                            // resumes.
                            recursionSocketConnection(currentJobId) {
                                checkGPSEnabled {
                                    AccompanySocketManager.startPollingAccompanyInfo(
                                        this,
                                        currentJobId
                                    )
                                }
                            }
                        }
                        SocketEnums.Error.LOCATION_GPS_PROVIDER_DISABLED,
                        SocketEnums.Error.LOCATION_PERMISSION_DENIED -> {
                            checkGPSEnabled {
                                AccompanySocketManager.startPollingAccompanyInfo(
                                    this,
                                    currentJobId
                                )
                            }
                        }
                        // Only a toast; no reconnect or polling is attempted for this error.
                        SocketEnums.Error.LOCATION_NETWORK_PROVIDER_DISABLED -> {
                            Toast.makeText(this, getString(R.string.network_error_msg), Toast.LENGTH_SHORT).show()
                        }
                        else -> {  }
                    }
                }
                else -> {  }
            }
        }
    }

    /**
     * GPS popup
     */
    protected fun showGPSOnPopup(requestCode: Int) {
        // High accuracy at a 10000 ms interval. The settings check asks whether the device's
        // current location settings can satisfy this request.
        val locationRequest = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            10000
        ).build()

        val builder = LocationSettingsRequest.Builder().apply {
            addLocationRequest(locationRequest)
        }
        // Only failures are handled; if settings already suffice, nothing happens. A failure that
        // is not resolvable is ignored silently.
        LocationServices.getSettingsClient(this)
            .checkLocationSettings(builder.build())
            .addOnFailureListener(this) { ex ->
                if (ex is ResolvableApiException) {
                    // The user's answer arrives in onActivityResult under the given request code.
                    try {
                        // Show the dialog by calling startResolutionForResult(), and check the
                        // result in onActivityResult().
                        ex.startResolutionForResult(this@BaseActivity, requestCode)
                    } catch (sendEx: IntentSender.SendIntentException) {
                        sendEx.printStackTrace()
                    }
                }
            }
    }

    /**
     * If GPS is off, the callback is dropped and only the settings dialog is shown. Polling
     * restarts from onActivityResult under REQUEST_GPS_DEVICE_ACCOMPANY, not through this callback.
     */
    fun checkGPSEnabled(callback: () -> Unit) {
        // Polling starts here only when GPS is on and permission is already granted.
        if (LocationHelper.isGPSProviderEnabled(this)) {
            checkBackgroundPermission { callback() }
        } else {
            showGPSOnPopup(Constants.REQUEST_GPS_DEVICE_ACCOMPANY)
        }
    }

    /** 항상 허용 위치 권한 체크 */
    private fun checkBackgroundPermission(callback: () -> Unit) {
        // From Q on, sharing needs background location. Below Q, fine and coarse location both
        // suffice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            if (ContextCompat.checkSelfPermission(
                    this@BaseActivity,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                callback()

            } else {
                // The dialog is posted to the UI thread. Its button opens this app's details
                // settings page. The callback is not carried over; onActivityResult re-checks the
                // permission and starts polling directly.
                runOnUiThread {
                    setCommonDialog("위치 접근 권한을 허용해 주셔야 위치 공유가 가능합니다.\n'권한 > 위치'에서 위치 권한을 '항상 허용'으로 설정해 주세요.") {
                        try {
                            val intent = Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:$packageName")
                            )
                            startActivityForResult(intent, Constants.REQUEST_BACKGROUND_LOCATION)
                        } catch (e: Exception) {
                        }
                    }
                }
            }

        } else {

            if (ContextCompat.checkSelfPermission(
                    this@BaseActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this@BaseActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                callback()

            } else {
                // The result lands in onRequestPermissionsResult, which starts polling itself. The
                // callback is not kept here either.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ), Constants.REQUEST_BACKGROUND_LOCATION
                )
            }
        }
    }

    /**
     * Not cancelable, so the only way out is the button, which dismisses first and then runs
     * callBack. The default callBack does nothing.
     */
    private fun setCommonDialog(content: String, callBack: () -> Unit = {}) {
        with(LayoutInflater.from(mCtx).inflate(R.layout.dialog_common, null)) {
            AlertDialog.Builder(mCtx).setView(this).setCancelable(false).show().apply {
                // A transparent window background lets the inflated layout's own background and
                // shape show.
                this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                this.findViewById<TextView>(R.id.dialog_common_content)!!.text = content
                this.findViewById<TextView>(R.id.dialog_common_btn)!!.setOnClickListener {
                    this.dismiss()
                    callBack()
                }
            }
        }
    }

    /** Firebase Analytics */
    protected fun callAnalytics(type: String) {
        // The event name and its EventType parameter are both set to type.
        val clickEventParams = Bundle().apply {
            putString("EventType", type)
        }
        // firebaseAnalytics is set only in onCreate, so calling this earlier throws.
        firebaseAnalytics!!.logEvent(type, clickEventParams)
    }
}
