/*
 * Handles a tap on the send popup: taps within CLICK_DELAY_TIME of the last accepted one are
 * ignored, otherwise the send starts, the popup closes and taps are enabled again after the delay.
 */
package com.cytebex.fonebackup.ui.fragment

class SendSelectedClick(private val fragment: TransferFragment) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        // 判断是否在点击间隔时间内
        if (fragment.mButtonClicked) {
            return
        }
        fragment.vipSendLimit()
        // 设置为true并发送延迟消息
        fragment.mButtonClicked = true
        fragment.selectedPopupWindow!!.dismiss()
        fragment.mHandler.postDelayed({fragment.mButtonClicked = false},fragment.CLICK_DELAY_TIME)

    }
}
