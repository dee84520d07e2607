/*
 * Shows the two VIP plans with fixed prices chosen by the stored languageIndex, and opens the
 * subscription terms in PDFActivity through a "pdfUrl" extra. On purchase it asks the server for
 * the account's subscription, but a user with an empty stored accessToken goes to LoginActivity
 * instead. When the answer carries a subscription, the stored user is reloaded and the screen
 * closes. Otherwise the screen stays open with an unpaid or error toast.
 */
package com.cytebex.fonebackup.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.base.BaseActivity
import com.cytebex.fonebackup.http.BaseObserver
import com.cytebex.fonebackup.http.RetrofitHandler
import com.cytebex.fonebackup.http.RxTransformerHelper
import com.cytebex.fonebackup.model.BaseResponseEntity
import com.cytebex.fonebackup.model.SubscriptionBean
import com.cytebex.fonebackup.utils.SpUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

// VIP plans. The order server alone says whether the account holds a subscription; without one it stays unpaid.
class PurchaseActivity : BaseActivity() {
    /**
     * Loading dialog of the latest purchase request, dismissed on every outcome.
     */
    var tipDialog: QMUITipDialog? = null

    override fun initLayout(): Int = R.layout.activity_purchase

    override fun initData() {
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        // Same prices as SubscriptionActivity: yuan for languageIndex 0, dollars otherwise.
        val isChinese = SpUtil.getInt("languageIndex") == 0
        // Prices are literals, not read from the server, so a price change needs the same edit in
        // SubscriptionActivity to keep the two screens equal.
        findViewById<TextView>(R.id.tv_plan_quarterly).text =
            getString(R.string.Subscription_PackageQuarterly) + " " + (if (isChinese) "¥68" else "$9.95")
        findViewById<TextView>(R.id.tv_plan_yearly).text =
            getString(R.string.Subscription_PackageYearly) + " " + (if (isChinese) "¥148" else "$19.95")
        findViewById<View>(R.id.tv_purchase_terms).setOnClickListener {
            startActivity(Intent(this, PDFActivity::class.java).putExtra("pdfUrl", "subscription"))
        }
        findViewById<View>(R.id.tv_purchase).setOnClickListener {
            if (SpUtil.getString("accessToken").isEmpty()) {
                startActivity(Intent(this, LoginActivity::class.java).putExtra("loginType", 0))
            } else {
                purchase()
            }
        }
    }

    private fun purchase() {
        tipDialog = loadingTip(getString(R.string.Subscription_GetLoading))
        RetrofitHandler.getInstance().getAPIService()
            .subscription(SpUtil.getString("accessToken"), jsonBody(mapOf("platform" to 2, "appType" to 1)))
            .compose(RxTransformerHelper.observableIO2Main(this))
            .subscribe(object : BaseObserver<BaseResponseEntity<SubscriptionBean>>() {
                override fun onSuccess(t: BaseResponseEntity<SubscriptionBean>) {
                    // A null data is handled like an absent subscription and gives the unpaid
                    // toast.
                    if (t.data?.subscription != null) {
                        // fetchUser runs its callback whether or not the reload succeeds, so the
                        // screen closes once a subscription is reported.
                        fetchUser {
                            tipDialog?.dismiss()
                            finish()
                        }
                    } else {
                        tipDialog?.dismiss()
                        Toast.makeText(this@PurchaseActivity, R.string.Purchase_Unpaid, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(msg: String?) {
                    tipDialog?.dismiss()
                    Toast.makeText(this@PurchaseActivity, requestError(msg), Toast.LENGTH_SHORT).show()
                }
            })
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {
    }
}
