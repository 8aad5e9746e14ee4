/*
 * Runs a prize turntable screen: initData asks the view model for turntable info, and the
 * turntableLiveData observer fills the panel, the prize list, the draw count, the score and the
 * cost label. A draw tap goes through luckyDraw and lotteryDo to viewModel.lotteryDo, and the
 * lotteryDoData observer spins the panel and finds the won cell. It then uses handler delays to
 * stop the wheel and later show a success or fail popup. The whetherToDraw flag is shared by these
 * steps: it is cleared when a request goes out and set again on refusal, failure or once the popup
 * shows. Choosing an address on another screen returns through onActivityResult to claim the
 * prize.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.MemberStatusChangeEvent
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.adapter.MemberAwardInfoAdapter
import com.lorlara.pxjs.module.member.entity.LotteryDoData
import com.lorlara.pxjs.module.member.entity.TurntableData
import com.lorlara.pxjs.module.member.popup.TurnTableFailPopup
import com.lorlara.pxjs.module.member.popup.TurnTableRulePopup
import com.lorlara.pxjs.module.member.popup.TurnTableSuccessPopup
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel
import com.lorlara.pxjs.module.order.entity.OrderAddressEntity
import com.lorlara.pxjs.utils.RxTextTool
import com.lorlara.pxjs.widget.turntable.LuckyMonkeyPanelView

class MemberTurnTableActivity : ViewModelActivity<MemberCenterViewModel>(), View.OnClickListener {

    companion object {
        /**
         * onActivityResult acts only on a result that has this request code and RESULT_OK.
         */
        const val REQUEST_ADDRESS = 100
        fun startActivity(context: Activity) {
            context.startActivity(Intent(context, MemberTurnTableActivity::class.java))
        }
    }

    internal var turntableData: TurntableData? = null
    internal var lotteryDoData: LotteryDoData? = null

    private var rulePopup: TurnTableRulePopup? = null
    internal var successPopup: TurnTableSuccessPopup? = null
    internal var failPopup: TurnTableFailPopup? = null

    /**
     * Made with the no-argument constructor, so it posts to the looper of the thread that builds
     * the activity; the delayed stop and popup tasks run on it.
     */
    internal var handler = Handler()

    private val mAdapter = MemberAwardInfoAdapter()

    var score=0
    /**
     * Points needed per paid draw; it stays -1 until the first turntable response sets it.
     */
    var score_lottery=-1
    var free_draws_num=0
    private var drawsNum=0
    override fun getLayoutResId(): Int =
            R.layout.activity_member_turntable

    override fun setViewModel(): MemberCenterViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(MemberCenterViewModel::class.java)
    }

    override fun statusTitleBar(): View {
        return findViewById<TitleBar>(R.id.titleBar)
    }

    override fun initViewModel() {
        viewModel.turntableLiveData.observe(this, Observer { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status === HttpResponseStatus.Status.SUCCESS) {

                turntableData = response.response?.data
                findViewById<TextView>(R.id.tv_turntable_record).visibility=View.VISIBLE
                findViewById<RelativeLayout>(R.id.ll_turntable_num).visibility=View.VISIBLE
                // A draw count of -1 hides the count label below.
                drawsNum=turntableData?.draws_num?:0
                free_draws_num= turntableData?.free_draws_num?:0

                mAdapter.setNewData(turntableData?.award_desc?.toMutableList())

                findViewById<LuckyMonkeyPanelView>(R.id.lucky_panel).setupView(turntableData?.award)

                // Any count other than -1, including 0, is shown through the turntable_num string.
                if (drawsNum!=-1){
                    findViewById<TextView>(R.id.tv_turntable_num).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tv_turntable_num).text = getString(R.string.turntable_num, drawsNum.toString())
                }else{
                    findViewById<TextView>(R.id.tv_turntable_num).visibility=View.GONE
                }


                score=turntableData?.score?:0
                RxTextTool.getBuilder("")
                        .append("积分剩余 ")
                        .append(score.toString())
                        .setForegroundColor(resources.getColor(R.color.OrgF5))
                        .into(findViewById<TextView>(R.id.tv_turntable_score))

                score_lottery=turntableData?.score_lottery?:0
                // Free draws take priority in the label, in the same order luckyDraw checks them.
                if (turntableData!!.free_draws_num>0){

                    findViewById<TextView>(R.id.tv_score_lottery).text = "免费抽奖:${turntableData!!.free_draws_num}次"

                }else{
                    findViewById<TextView>(R.id.tv_score_lottery).text = "需消费${score_lottery} 积分"
                }

            }
        })

        viewModel.lotteryDoData.observe(this, Observer { response ->
            handlerResponseStatus(response.status, response.statusTip)
            // A failed request spins nothing, so drawing is allowed again.
            if (response.status === HttpResponseStatus.Status.FAILURE) whetherToDraw = true
            if (response.status === HttpResponseStatus.Status.SUCCESS) {
                // A body code other than 1 counts as a refused draw: nothing spins and drawing is
                // allowed again.
                if (response.response!!.code!=1){
                    whetherToDraw=true
                    return@Observer
                }
                // initData re-requests the turntable info after the spin starts, so the score and
                // counts on screen reflect the draw just used.
                findViewById<LuckyMonkeyPanelView>(R.id.lucky_panel).startGame()
                initData()
                lotteryDoData = response.response!!.data
                var awardIndex=0
                var allAward=turntableData?.award
                if (allAward!=null){
                    //奖品在列表中的位置转换为转盘格子序号
                    var index=0
                    for (data in allAward){
                        var temp_id=data.id
                        if (lotteryDoData!=null&&temp_id==lotteryDoData!!.award_id){
                            // Maps the list position of the matching award to a panel cell:
                            // position 0 gives cell 1 and position 6 gives cell 7, while position
                            // 7 or later gives 0. For example, if award_id matches the third
                            // entry, awardIndex is 3. When nothing matches it stays 0, and if
                            // several entries match, the last one wins.
                            awardIndex=when(index){
                                0 ->{1}
                                1 ->{2}
                                2 ->{3}
                                3 ->{4}
                                4 ->{5}
                                5 ->{6}
                                6 ->{7}
                                else ->{0}
                            }
                        }
                        index++
                    }
                }

                // The wheel is told to stop 5 seconds after it starts, and the result popup comes
                // 5 seconds after that, so a tap in between is rejected by lotteryDo.
                handler.postDelayed({
                    findViewById<LuckyMonkeyPanelView>(R.id.lucky_panel).tryToStop(awardIndex)
                }, 5000)

                handler.postDelayed({

                    // Drawing reopens only here on a successful spin, right before the popup.
                    whetherToDraw=true

                    // A win posts MemberStatusChangeEvent and shows a popup whose action opens the
                    // award record screen; a loss shows a popup whose action calls lotteryDo
                    // again, which still passes through its busy check.
                    if(lotteryDoData != null && lotteryDoData!!.is_gain) {
                                RxBus.post(MemberStatusChangeEvent())
                                successPopup = TurnTableSuccessPopup(this@MemberTurnTableActivity, lotteryDoData!!) {
                                    MemberAwardActivity.startActivity(this@MemberTurnTableActivity)
                                }
                                successPopup!!.showPopupWindow()
                    } else {

                        failPopup = TurnTableFailPopup(this@MemberTurnTableActivity) {
                            lotteryDo()
                        }
                        failPopup!!.showPopupWindow()
                    }
                }, 10000)

            }
        })

        viewModel.baseLiveData.observe(this, Observer { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status === HttpResponseStatus.Status.SUCCESS) {
                // On success, the server's msg is shown as a toast.
                toast(response.response?.msg.toString())
            }
        })
    }

    override fun initUI() {
        findViewById<TextView>(R.id.tv_turntable_record).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_turntable_rule).setOnClickListener(this)
        findViewById<ImageView>(R.id.tv_turntable_draw).setOnClickListener(this)
        val rvAward = findViewById<RecyclerView>(R.id.rc_turntable_award)
        // The award_desc entries are laid out as one horizontal row.
        rvAward.layoutManager = LinearLayoutManager(rvAward.context, LinearLayoutManager.HORIZONTAL, false)
        rvAward.adapter = mAdapter

    }

    override fun initData() {

        viewModel.lotteryIndex()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_turntable_record -> {
                MemberAwardActivity.startActivity(this)
            }
            R.id.tv_turntable_rule -> {
                // Before the turntable info has loaded, the rule popup gets an empty rule text.
                rulePopup = TurnTableRulePopup(this@MemberTurnTableActivity, turntableData?.rule ?: "")
                rulePopup!!.showPopupWindow()
            }
            R.id.tv_turntable_draw -> {
                luckyDraw()
            }

        }
    }

    /**
     * 是否允许发起抽奖
     */
    var whetherToDraw=true
    private fun luckyDraw() {
        // Free draws are used first; otherwise the score must cover the cost. For example, a score
        // of 50 with a cost of 30 leaves 20 and draws, while a score of 20 leaves -10 and shows a
        // toast.
        if (free_draws_num>0){
            lotteryDo()
        }else if ((score-score_lottery)>=0){
            lotteryDo()
        }else{
            toast("积分不足")
        }

    }

    /**
     * 抽奖
     */
    internal fun lotteryDo() {
       // A spinning panel, or a draw whose request or popup is still pending, blocks a new
       // request.
       if ( findViewById<LuckyMonkeyPanelView>(R.id.lucky_panel).isGameRunning()||!whetherToDraw){
           toast(getString(R.string.turntable_is_run))
        }else{
           // The flag is cleared before the request so that repeated taps during the network call
           // are refused.
           whetherToDraw=false
           viewModel.lotteryDo()
       }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || requestCode != REQUEST_ADDRESS) {
            return
        }

        // The success popup is closed before the claim is sent.
        successPopup?.dismiss()

        // The chosen address comes back as an OrderAddressEntity under the "data" extra. Its id is
        // sent together with the id of the latest draw result, or 0 if there is none.
        val entity = data?.getSerializableExtra("data") as OrderAddressEntity
        //兑换已领取的奖品
        viewModel.lotteryReceive(lotteryDoData?.id?:0, entity.id )


    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending stop and popup tasks so that they cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }

}
