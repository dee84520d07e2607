// Stands in for the member server (the sign-in service behind http/ObservableAPI, not rebuilt): in-memory accounts, for runs and tests.
package standin.member

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

class Failure(val code: Int, msg: String) : Exception(msg)

/**
 * Answers the ObservableAPI paths with {"code", "msg", "data"}, code 0 meaning success. Verification codes
 * it "e-mails" are printed and kept for codeFor(). Membership comes from [billing], unpaid unless a test pays.
 */
class MemberServer private constructor(port: Int) {
    class Account(val email: String, @Volatile var password: String, @Volatile var nickname: String) {
        val desktops = CopyOnWriteArrayList<Desktop>()
        @Volatile var desktopCode = ""
    }

    class Desktop(val uniqueDeviceId: String, val deviceName: String)

    val billing = Billing()
    /** The paths asked, in order, and the sendData requests taken (part name to value). */
    val requests = CopyOnWriteArrayList<String>()
    val sent = CopyOnWriteArrayList<Map<String, String>>()
    /**
     * Accounts, tokens and verification codes are kept only in these maps for the life of this
     * object, whereas the real member service keeps accounts between runs.
     */
    private val accounts = ConcurrentHashMap<String, Account>()
    private val tokens = ConcurrentHashMap<String, String>()
    private val codes = ConcurrentHashMap<String, Pair<String, Long>>()
    private val gson = GsonBuilder().create()
    /**
     * The server listens only on the loopback address, unlike the remote member service, so a
     * client must run on the same host to reach it.
     */
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        http.createContext("/") { handle(it) }
        http.start()
        log("listening on 127.0.0.1:$port")
    }

    fun stop() = http.stop(0)

    fun account(email: String): Account? = accounts[email]

    /** A test's own call: an account as if registered earlier. */
    fun addAccount(email: String, password: String, nickname: String) = Account(email, password, nickname).also { accounts[email] = it }

    /** The last verification code e-mailed to email for type "register" or "reset". */
    fun codeFor(email: String, type: String): String? = codes["$type:$email"]?.first

    /** What a desktop client does with the code shown by the app: binds itself to that account. */
    fun bindDesktop(code: String, uniqueDeviceId: String, deviceName: String) {
        val a = accounts.values.firstOrNull { code.isNotEmpty() && it.desktopCode == code } ?: throw Failure(100012, "Invalid code")
        a.desktops.removeAll { it.uniqueDeviceId == uniqueDeviceId }
        a.desktops.add(Desktop(uniqueDeviceId, deviceName))
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.path.removePrefix("/").also { requests.add(it) }
            val raw = ex.requestBody.readBytes()
            val data = if (path == SEND_DATA) sendData(ex.requestHeaders.getFirst("Content-Type") ?: "", raw)
            else route(path, JsonParser.parseString(String(raw).ifEmpty { "{}" }).asJsonObject, ex.requestHeaders.getFirst("Authorization") ?: "")
            mapOf("code" to 0, "msg" to "success", "data" to data)
        } catch (f: Failure) {
            mapOf("code" to f.code, "msg" to f.message)
        } catch (e: Exception) {
            mapOf("code" to 500, "msg" to "Bad request: $e")
        }
        val bytes = gson.toJson(reply).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(path: String, b: JsonObject, token: String): Any? = when (path) {
        "usercenter/v1/email" -> sendCode(b.str("email"), b.str("type"))
        "usercenter/v1/register" -> {
            val email = b.str("email")
            if (accounts.containsKey(email)) throw Failure(600006, "This email is already registered")
            check("register", email, b.str("vcode"))
            accounts[email] = Account(email, b.str("password"), b.str("userName").ifEmpty { email })
            signIn(email)
        }
        "usercenter/v1/login" -> {
            val a = accounts[b.str("email")] ?: throw Failure(600005, "Account does not exist")
            if (a.password != b.str("password")) throw Failure(600007, "Incorrect password")
            signIn(a.email)
        }
        "usercenter/v1/forgetpass" -> {
            val a = accounts[b.str("email")] ?: throw Failure(600005, "Account does not exist")
            check("reset", a.email, b.str("vcode"))
            a.password = b.str("password")
            null
        }
        "usercenter/v1/detail" -> root(user(token))
        "usercenter/v1/edit" -> user(token).let { a ->
            b.str("nickname").takeIf { it.isNotBlank() }?.let { a.nickname = it }
            root(a)
        }
        "usercenter/v1/delete" -> user(token).let { a ->
            accounts.remove(a.email)
            tokens.values.removeAll { it == a.email }
            null
        }
        "usercenter/v1/logout" -> user(token).let { tokens.remove(token); null }
        "usercenter/v1/generateCode" -> user(token).let { a ->
            a.desktopCode = (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[Random.nextInt(32)] }.joinToString("")
            mapOf("code" to a.desktopCode)
        }
        "usercenter/v1/devices" -> user(token).desktops
        "usercenter/v1/unbind" -> user(token).let { a -> a.desktops.removeAll { it.uniqueDeviceId == b.str("uniqueDeviceId") }; a.desktops }
        "usercenter/v1/bind" -> bindDesktop(b.str("code"), b.str("uniqueDeviceId"), b.str("deviceName"))
        // An activation code is a licence: this stand-in never grants one.
        "usercenter/v1/activate" -> user(token).let { throw Failure(100010, "Invalid activation code") }
        "order/v1/subscription" -> mapOf("subscription" to billing.details(user(token).email, b.get("platform")?.asInt ?: 0))
        "order/v1/cancel/subscription" -> billing.cancel(user(token).email, b.str("subscriptionId")).let { null }
        else -> throw Failure(404, "Unknown path /$path")
    }

    private fun sendCode(email: String, type: String): Any? {
        if (!EMAIL.matches(email)) throw Failure(100011, "Invalid email address")
        if (type == "register" && accounts.containsKey(email)) throw Failure(600006, "This email is already registered")
        if (type == "reset" && !accounts.containsKey(email)) throw Failure(600005, "Account does not exist")
        val code = "%06d".format(Random.nextInt(1_000_000))
        codes["$type:$email"] = code to System.currentTimeMillis() + CODE_LIFE
        log("verification code $code e-mailed to $email ($type)")
        return null
    }

    private fun check(type: String, email: String, vcode: String) {
        val (code, until) = codes["$type:$email"] ?: throw Failure(100009, "Incorrect verification code")
        if (code != vcode) throw Failure(100009, "Incorrect verification code")
        if (System.currentTimeMillis() > until) throw Failure(100008, "The verification code has expired")
        codes.remove("$type:$email")
    }

    private fun signIn(email: String) = mapOf("accessToken" to UUID.randomUUID().toString().also { tokens[it] = email })

    private fun user(token: String): Account = tokens[token]?.let { accounts[it] } ?: throw Failure(100001, "Please log in again")

    private fun root(a: Account): Any {
        val sub = billing.current(a.email)
        return mapOf("user" to mapOf("nickname" to a.nickname, "email" to a.email, "type" to if (sub != null) 1 else 0,
            "activate" to if (sub?.autoRenew == true) 1 else 0, "platformType" to (sub?.platform ?: 0), "expireTime" to (sub?.until ?: 0L)))
    }

    /** A multipart form; the app's part values arrive as JSON (strings quoted). */
    private fun sendData(contentType: String, raw: ByteArray): Any? {
        val boundary = "--" + contentType.substringAfter("boundary=")
        val parts = String(raw, Charsets.ISO_8859_1).split(boundary).mapNotNull { p ->
            val name = Regex("name=\"([^\"]*)\"").find(p.substringBefore("\r\n\r\n"))?.groupValues?.get(1) ?: return@mapNotNull null
            val text = String(p.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
            name to (runCatching { JsonParser.parseString(text).asString }.getOrNull() ?: text)
        }.toMap()
        val email = parts["email"] ?: ""
        if (!EMAIL.matches(email)) throw Failure(100011, "Invalid email address")
        // The parsed form is only recorded in sent and logged; no mail is delivered, although the
        // real service sends one for this request.
        sent.add(parts)
        log("sendData: mail for $email (category ${parts["category"]})")
        return null
    }

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun log(text: String) = println("[member stand-in] $text")

    companion object {
        const val SEND_DATA = "usercenter/v1/sendData"
        private const val CODE_LIFE = 10 * 60 * 1000L
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

        /** Starts on 127.0.0.1 at the port of the fonebackup.api.url setting (8899 when unset). */
        fun start(): MemberServer =
            MemberServer(URI(System.getProperty("fonebackup.api.url") ?: "http://127.0.0.1:8899/").port.takeIf { it > 0 } ?: 8899)
    }
}
