// Stands in for store billing (Google Play, App Store) behind the member server's order/v1 paths: nothing is paid unless a test calls setPaid.
package standin.member

import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** Subscriptions per account e-mail. A purchase never completes here: an account is paid only through setPaid. */
class Billing {
    /** platform 1 App Store, 2 Google Play; until in epoch ms. */
    class Sub(val platform: Int, val productId: String, val until: Long, val id: String) {
        @Volatile var autoRenew = true
    }

    private val subs = ConcurrentHashMap<String, Sub>()

    /** A test's own call: email holds an auto-renewing subscription to productId until the given time. */
    fun setPaid(email: String, platform: Int, productId: String, until: Long): Sub =
        Sub(platform, productId, until, "sub-" + UUID.randomUUID()).also { subs[email] = it }

    /** The running (not yet expired) subscription of email, or null when unpaid. */
    fun current(email: String): Sub? = subs[email]?.takeIf { it.until > System.currentTimeMillis() }

    /** The order/v1/subscription details in the shape of the given store, or null when email holds none there. */
    fun details(email: String, platform: Int): Any? {
        val s = current(email)?.takeIf { it.platform == platform } ?: return null
        return if (platform == 2) mapOf("subscription" to mapOf(
            "items" to listOf(mapOf("productId" to s.productId.toLong(), "subscriptionId" to s.id)),
            "nextBillingDate" to SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS").format(Date(s.until))))
        else mapOf("lastTransactions" to listOf(mapOf(
            "renewalInfo" to mapOf("productId" to s.productId, "autoRenewStatus" to if (s.autoRenew) 1 else 0),
            "transactionInfo" to mapOf("expiresDate" to s.until))))
    }

    /** Stops the auto-renewal of email's subscription; it stays paid until it runs out. */
    fun cancel(email: String, subscriptionId: String) {
        val s = current(email)?.takeIf { it.id == subscriptionId } ?: throw Failure(200001, "No such subscription")
        s.autoRenew = false
    }
}
