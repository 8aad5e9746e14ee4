/*
 * Lets a user apply to become a merchant, or see the status of an application already made,
 * depending on the ApplyEntity passed to open. initData picks between a read-only status view and
 * the application form. On the form, each of three image slots starts a picture pick under its own
 * request code; onActivityResult stores the chosen path in the matching UploadEntity held by
 * MerchantViewModel and shows it. Submit checks every text field and all three paths before
 * calling merchantRegister, and a successful result from registerLiveData closes the screen.
 * Gender lives in viewModel.gender, set through the gender dialog.
 */
package com.lorlara.pxjs.module.home.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.UploadEntity
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.customservice.CustomServiceActivity
import com.lorlara.pxjs.module.home.entity.ApplyEntity
import com.lorlara.pxjs.module.home.popup.SelectedGenderDialog
import com.lorlara.pxjs.module.home.vm.MerchantViewModel
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.MatisseUtils
import com.zhihu.matisse.Matisse
import kotlinx.android.synthetic.main.activity_merchant_register.*
import razerdp.util.KeyboardUtils

class MerchantRegisterActivity : ViewModelActivity<MerchantViewModel>() {

    companion object {
        /**
         * Extra key under which open stores the ApplyEntity and initData reads it back.
         */
        val TYPE_APPLY = "apply"

        /**
         * The only shown way to start this screen with the extra that initData needs.
         */
        fun open(activity: Activity, entity: ApplyEntity) {
            val intent = Intent(activity, MerchantRegisterActivity::class.java)
                .putExtra(TYPE_APPLY, entity)
            activity.startActivity(intent)
        }
    }

    /**
     * Built through ViewModelProvider, so the picked paths and gender stored in the view model
     * outlive a configuration change and are shown again by initData.
     */
    override fun setViewModel(): MerchantViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(MerchantViewModel::class.java)

    override fun statusTitleBar(): View = titleMerchant

    override fun getLayoutResId(): Int = R.layout.activity_merchant_register

    /**
     * Request codes for the picker; onActivityResult uses them to tell which of the three slots
     * the result belongs to, so they must stay distinct.
     */
    val requestCodeLicense = 1000
    val requestCodeIdentifyFront = 1001
    val requestCodeIdentifyBack = 1002

    override fun initUI() {
        ivMerchantLicense.setOnClickListener {
            // Passes one callback that opens the picker for this slot and one that shows the
            // read-permission denial message.
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, {
                selectPicture(requestCodeLicense)
            }, {
                toast(getString(R.string.read_permission_deny))
            })
        }
        ivMerchantIdentifyFront.setOnClickListener {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, {
                selectPicture(requestCodeIdentifyFront)
            }, {
                toast(getString(R.string.read_permission_deny))
            })
        }
        ivMerchantIdentifyBack.setOnClickListener {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, {
                selectPicture(requestCodeIdentifyBack)
            }, {
                toast(getString(R.string.read_permission_deny))
            })
        }
        tvMerchantGender.setOnClickListener {
            // Closes the soft keyboard first so it does not stay open over the gender popup.
            if (KeyboardUtils.isOpen()) {
                KeyboardUtils.close(this)
            }
            genderDialog.showPopupWindow()
        }

        tvRule.setOnClickListener {
            WelfareActivity.merchant(this, tvRule.text.toString())
        }

        tvMerchantSubmit.setOnClickListener {
            // Checks run in form order and stop at the first failure, so only one hint is shown
            // per tap.
            if (etMerchantName.text.isNullOrEmpty()) {
                toast(getString(R.string.merchant_name_hint))
                return@setOnClickListener
            }

            if (etMerchantAge.text.isNullOrEmpty()) {
                toast(getString(R.string.merchant_age_hint))
                return@setOnClickListener
            }

            if (etMerchantMobile.text.isNullOrEmpty()) {
                toast(getString(R.string.merchant_mobile_hint))
                return@setOnClickListener
            }

            if (etMerchantReason.text.isNullOrEmpty()) {
                toast(getString(R.string.merchant_reason_hint))
                return@setOnClickListener
            }

            // An image counts as given once its path is set, which happens in onActivityResult.
            if (viewModel.licenseEntity.filePath.isNullOrEmpty()) {
                toast(getString(R.string.upload_license))
                return@setOnClickListener
            }

            if (viewModel.identifyFrontEntity.filePath.isNullOrEmpty()) {
                toast(getString(R.string.upload_front))
                return@setOnClickListener
            }

            if (viewModel.identifyBackEntity.filePath.isNullOrEmpty()) {
                toast(getString(R.string.upload_front))
                return@setOnClickListener
            }

            // Only the text fields and token go as arguments; the images and gender are read by
            // the view model from its own state.
            viewModel.merchantRegister(
                AccountManager.getToken(),
                etMerchantName.text.toString(),
                etMerchantAge.text.toString(),
                etMerchantMobile.text.toString(),
                etMerchantReason.text.toString()
            )

        }
    }

    override fun initViewModel() {
        viewModel.registerLiveData.observe(this, Observer {
            // Passes every status change to the shared handler; only SUCCESS also confirms and
            // closes the screen.
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                toast(getString(R.string.merchant_register_success))
                finish()
            }
        })

        // Upload progress is only reported through the shared status handler; nothing else reacts
        // to it here.
        viewModel.uploadLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
        })
    }

    // gender: 1 = man, 2 = woman
    private val genderDialog by lazy {
        // The callback gets true for man; the result goes to viewModel.gender so submit and
        // initData both see it.
        SelectedGenderDialog(this) { man ->
            viewModel.gender = if (man) 1 else 2
            tvMerchantGender.text = getString(if (man) R.string.man else R.string.women)
        }
    }

    override fun initData() {
        // The extra must be present, since the cast to a non-null ApplyEntity throws when it is
        // missing.
        val entity = intent.getSerializableExtra(TYPE_APPLY) as ApplyEntity
        entity.let {
            // A null isApply counts as not applied and shows the form.
            if (it.isApply == true) {
                viewStatus.visibility = View.VISIBLE
                viewMerchant.visibility = View.GONE
                titleMerchant.showRight(false)
                // Status 1 means success, 2 failure, and any other value, null included, shows the
                // in-progress text and icon.
                tvStatus.text = getString(when (it.status) {
                    1 -> R.string.status_success
                    2 -> R.string.status_failure
                    else -> R.string.status_ing
                })
                tvStatus.setCompoundDrawables(null, getDrawable(when(it.status){
                    1 -> R.drawable.ic_status_success
                    2 -> R.drawable.ic_status_failure
                    else -> R.drawable.ic_status_ing
                })?.apply {
                    // setCompoundDrawables draws a drawable with its own bounds, so without this
                    // the icon would have zero size.
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }, null, null)
                tvReason.text = it.reason
            } else {
                // The right-hand title button, shown only on the form, opens customer service.
                titleMerchant.showRight(true)
                    .setRightClickListener(View.OnClickListener {
                        startActivity(Intent(this, CustomServiceActivity::class.java))
                    })
                viewStatus.visibility = View.GONE
                viewMerchant.visibility = View.VISIBLE
            }
        }

        // Shows any images already picked before the activity was recreated.
        viewModel.licenseEntity.filePath?.let {
            ImageUtils.loadRoundCornerImage(this, ivMerchantLicense, it)
        }

        viewModel.identifyFrontEntity.filePath?.let {
            ImageUtils.loadRoundCornerImage(this, ivMerchantIdentifyFront, it)
        }

        viewModel.identifyBackEntity.filePath?.let {
            ImageUtils.loadRoundCornerImage(this, ivMerchantIdentifyBack, it)
        }

        // Any gender value other than 1 is shown as women.
        tvMerchantGender.text = getString(if (viewModel.gender == 1) R.string.man else R.string.women)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Matisse gives a list of paths; an empty list becomes null so no slot is changed.
            val path = Matisse.obtainPathResult(data)
            val selected = if (path.isEmpty()) null else path
            var entity: UploadEntity? = null
            selected?.let {
                if (requestCode == requestCodeLicense) {
                    entity = viewModel.licenseEntity
                }else if (requestCode == requestCodeIdentifyFront) {
                    entity = viewModel.identifyFrontEntity
                } else if (requestCode == requestCodeIdentifyBack) {
                    entity = viewModel.identifyBackEntity
                }
                // Only the first picked path is kept, replacing any earlier choice for that slot.
                entity?.filePath = it[0]
            }

            // The view is chosen from the request code alone, so a request code that matches no
            // slot leaves every image unchanged.
            var imageView: ImageView? = null
            if (requestCode == requestCodeLicense) {
                imageView = ivMerchantLicense
            } else if (requestCode == requestCodeIdentifyFront) {
                imageView = ivMerchantIdentifyFront
            } else if (requestCode == requestCodeIdentifyBack) {
                imageView = ivMerchantIdentifyBack
            }
            imageView?.let {
                ImageUtils.loadRoundCornerImage(this, it, entity?.filePath.orEmpty())
            }
        }
    }

    /**
     * The request code given here comes back in onActivityResult to pick the slot.
     */
    private fun selectPicture(requestCode: Int) {
        MatisseUtils.selectPicture(this, requestCode)
    }
}
