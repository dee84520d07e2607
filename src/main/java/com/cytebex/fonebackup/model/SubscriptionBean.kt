package com.cytebex.fonebackup.model

/**
 * Google Play subscription state; subscription is null when the account has none.
 */
class SubscriptionBean(val subscription: Subscription?) {
    class Subscription(val subscription: Detail)

    /**
     * nextBillingDate is formatted yyyy-MM-dd'T'HH:mm:ss.SSSSSS.
     */
    class Detail(val items: List<Item>, val nextBillingDate: String)

    class Item(val productId: Long, val subscriptionId: String)
}
