/*
 * Shows the signed-in user's profile (avatar, nickname, birthday, gender, area, membership date)
 * and lets each field be edited through a picker or popup. Each edit writes the new value into
 * viewModel.userInfo, then calls editUserInfo with the token and the current avatar. The single
 * observer set up in initViewModel redraws every field from userInfo on success and posts
 * UserInfoChangeEvent. Edit callbacks only change userInfo once initData's profile fetch has
 * filled it. A new avatar goes from the gallery through onActivityResult and uploadAvatar, and
 * then into editUserInfo with the uploaded url.
 */
package com.lorlara.pxjs.module.mine.ui

import android.Manifest
import android.app.Activity
import android.content.Intent

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.contrarywind.interfaces.IPickerViewData
import com.lorlara.lib.base.UserInfoChangeEvent
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.popup.SelectedGenderDialog
import com.lorlara.pxjs.module.mine.popup.ChangeUserNamePopupWindow
import com.lorlara.pxjs.module.mine.vm.MineViewModel
import com.lorlara.pxjs.utils.AreaEntity
import com.lorlara.pxjs.utils.CityEntity
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.MatisseUtils
import com.zhihu.matisse.Matisse
import kotlinx.android.synthetic.main.activity_edit_user.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class EditUserInfoActivity : ViewModelActivity<MineViewModel>() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, EditUserInfoActivity::class.java))
        }
    }

    override fun getLayoutResId() = R.layout.activity_edit_user

    /**
     * Request code passed to the gallery picker and matched again in onActivityResult.
     */
    private val requestCodeGallery = 1020

    override fun setViewModel(): MineViewModel =
            ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(MineViewModel::class.java)

    override fun statusTitleBar() = titleUserInfo


    /**
     * The picker is fed from provinceUIData, but the selected indices are looked up in
     * provinceList, so both must list provinces, cities and areas in the same order. For example,
     * selection (2, 0, 5) means the third province, its first city and that city's sixth area.
     */
    private val areaOption: OptionsPickerView<IPickerViewData> by lazy {
        OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->

            viewModel.provinceList?.run provinces@{
                viewModel.userInfo?.run {
                    val p = this@provinces[options1]
                    val c = p.cityList[options2] as CityEntity
                    val a = c.areaList[options3] as AreaEntity
                    province = p.provinceId
                    city = c.cityId
                    district = a.id
                    // The area text joins the three names directly, with no separator.
                    area = p.provinceName + c.cityName + a.areaName

                    // The current avatar is sent back unchanged, so an area edit does not alter
                    // it.
                    viewModel.editUserInfo(AccountManager.getToken(), viewModel.userInfo?.avatar ?: "")
                }

            }
        }).build()
    }


    /**
     * One pattern serves both purposes: it formats the picked birthday and parses the displayed
     * text back to preselect the picker.
     */
    internal val datePatten = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * setType shows only the year, month and day columns and hides the time columns.
     */
    internal val datePicker: TimePickerView by lazy {
        TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            run {
                datePicker.dismiss()
                viewModel.userInfo?.birthday = datePatten.format(date)
                viewModel.editUserInfo(AccountManager.getToken(), viewModel.userInfo?.avatar ?: "")
            }

        }).setType(booleanArrayOf(true, true, true, false, false, false))
                .setTitleText(getString(R.string.birthday)).build()
    }

    internal val genderPopupWindow: SelectedGenderDialog by lazy {
        SelectedGenderDialog(this) {
            genderPopupWindow.dismiss()
            // The boolean from the dialog chooses which of the two literal gender strings is
            // stored.
            viewModel.userInfo?.run { this.gender = if (it) "男" else "女" }
            viewModel.editUserInfo(AccountManager.getToken(), viewModel.userInfo?.avatar ?: "")
        }
    }


    internal val nickNamePopupWindow: ChangeUserNamePopupWindow by lazy {
        ChangeUserNamePopupWindow(this) {
            nickNamePopupWindow.dismiss()
            viewModel.userInfo?.run { nickname = it }
            viewModel.editUserInfo(AccountManager.getToken(), viewModel.userInfo?.avatar ?: "")
        }
    }

    override fun initUI() {
        ivUserAvatar.setOnClickListener {
            // The gallery opens only after READ_EXTERNAL_STORAGE is granted; a denial shows a
            // toast instead.
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, {
                selectPicture()
            }, {
                toast(getString(R.string.read_permission_deny))
            })
        }

        tvUserNickname.setOnClickListener {
            nickNamePopupWindow.showPopupWindow()
            // The current label text is passed in after showing, so the popup starts from the
            // displayed nickname.
            nickNamePopupWindow.setOriginNickname(tvUserNickname.text.toString())
        }

        tvUserBirthday.setOnClickListener {
            // An empty label opens the picker at its default date. Otherwise the text is parsed
            // with the yyyy-MM-dd pattern and the picker is preset to that day.
            if (tvUserBirthday.text.isNotEmpty()) {
                datePatten.parse(tvUserBirthday.text.toString())?.run {
                    val calendar = Calendar.getInstance()
                    calendar.time = this
                    datePicker.setDate(calendar);
                    datePicker.show()
                }

            } else {
                datePicker.show()
            }
        }

        tvUserGender.setOnClickListener {
            genderPopupWindow.showPopupWindow()
        }

        tvUserArea.setOnClickListener {
            // The picker data is set again on every click, so it uses whatever provinceUIData
            // holds at that moment, including null before getProvinceFromAssets has filled it.
            areaOption.setPicker(viewModel.provinceUIData?.provinceUIList, viewModel.provinceUIData?.cityUIList, viewModel.provinceUIData?.areaUIList)
            areaOption.show()
        }
    }

    override fun initData() {
        viewModel.getProvinceFromAssets()
        // The observer is attached only if the returned LiveData has none, which avoids duplicate
        // callbacks for the same data.
        viewModel.userCenter(AccountManager.getToken()).run {
            if (!hasObservers()) observe(this@EditUserInfoActivity, Observer { response ->
                handlerResponseStatus(response.status, response.statusTip)
                if (response.status == HttpResponseStatus.Status.SUCCESS) {
                    response.response?.data?.userInfo?.run {
                        // This object is the one that all edit callbacks mutate before they call
                        // editUserInfo.
                        viewModel.userInfo = this
                        ImageUtils.loadCircleImage(this@EditUserInfoActivity, ivUserAvatar, this.avatar)
                        tvUserNickname.text = this.nickname
                        tvUserBirthday.text = this.birthday
                        tvUserGender.text = this.gender
                        tvUserArea.text = this.area
                        tvUserVipLimit.text = this.memberDate
                    }
                }
            })
        }
    }

    override fun initViewModel() {
        // One observer serves every kind of edit. On success it redraws all fields from the
        // already-mutated userInfo rather than from the response.
        viewModel.editUserInfoLiveData.observe(this, Observer { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                response.response?.run editResponse@{

                    RxBus.post(UserInfoChangeEvent())

                    viewModel.userInfo?.run {

                        // The avatar is replaced only when the response carries a non-empty
                        // userAvatar; otherwise the existing avatar is kept.
                        if (!this@editResponse.userAvatar.isNullOrEmpty()) this.avatar = this@editResponse.userAvatar ?: ""
                        ImageUtils.loadCircleImage(this@EditUserInfoActivity, ivUserAvatar, this.avatar)
                        tvUserNickname.text = this.nickname
                        tvUserBirthday.text = this.birthday
                        tvUserGender.text = this.gender
                        tvUserArea.text = this.area
                        tvUserVipLimit.text = this.memberDate
                    }
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick returns another result code and is ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // upload the picked image, then save its url as the new avatar
                requestCodeGallery ->
                    Matisse.obtainPathResult(data)?.run { if (isEmpty()) null else this[0] }?.run {
                        // Only the first selected path is uploaded. An empty selection yields null
                        // and ends the chain before any upload.
                        viewModel.uploadAvatar(this)?.run {
                            if (!hasObservers()) observe(this@EditUserInfoActivity, Observer { response ->
                                handlerResponseStatus(response.status, response.statusTip)
                                if (response.status == HttpResponseStatus.Status.SUCCESS) {
                                    response.response?.data?.run {
                                        // The url returned by the upload becomes the avatar
                                        // argument of editUserInfo.
                                        viewModel.editUserInfo(AccountManager.getToken(), url, true)
                                    }

                                }

                            })
                        }
                    }
            }
        }

    }

    /**
     * The gallery result comes back through onActivityResult under requestCodeGallery.
     */
    private fun selectPicture() {
        MatisseUtils.selectPicture(this, requestCodeGallery)
    }
}
