package com.cytebex.fonebackup.model

/**
 * App Store subscription state; subscription is null when the account has none.
 */
class SubscriptionResponse(val subscription: Subscription?) {
    class Subscription(val lastTransactions: List<Transaction>)

    class Transaction(val renewalInfo: RenewalInfo, val transactionInfo: TransactionInfo)

    class RenewalInfo(val productId: String, val autoRenewStatus: Int)

    /**
     * expiresDate in epoch ms.
     */
    class TransactionInfo(val expiresDate: Long)
}
