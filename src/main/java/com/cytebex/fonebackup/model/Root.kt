package com.cytebex.fonebackup.model

/**
 * The signed-in account as the member server returns it (and as kept in SpUtil "UserInfo").
 */
class Root(val user: User) {
    /**
     * email the account's address; type 0 free, 1 member; activate 1 auto-renewing; platformType 1 App Store, 2 Google Play;
     * expireTime in epoch ms.
     */
    class User(
        val nickname: String,
        val email: String,
        val type: Int,
        val activate: Int,
        val platformType: Int,
        val expireTime: Long
    )
}
