/*
 * Declares the Retrofit endpoints for accounts, devices, activation and orders, each returning an
 * RxJava Observable that makes the call once subscribed. Most calls post a JSON RequestBody, with
 * the Content-Type header fixed per method, and receive a BaseResponseEntity wrapping the typed
 * payload. Calls that take a header argument send it as the Authorization header. Three calls
 * break the pattern: update and sendData take a full address through @Url, sendData posts
 * multipart form parts plus a file, and getMessage is a plain GET. These Observables can be passed
 * through RxTransformerHelper for threading and subscribed with a BaseObserver.
 */
package com.cytebex.fonebackup.http;

import com.cytebex.fonebackup.model.AppVersion;
import com.cytebex.fonebackup.model.BaseResponseEntity;
import com.cytebex.fonebackup.model.BindDeviceEntity;
import com.cytebex.fonebackup.model.LoginEntity;
import com.cytebex.fonebackup.model.Root;
import com.cytebex.fonebackup.model.SubscriptionBean;
import com.cytebex.fonebackup.model.SubscriptionResponse;
import com.cytebex.fonebackup.model.generateCode;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * Retrofit builds the implementation at runtime, and relative paths such as usercenter/v1/login
 * resolve against the base URL the Retrofit instance was built with. subscription and
 * iosSubscription post to the same path and differ only in the payload type they parse, so the
 * caller picks one by the response shape it expects. Payloads are parsed by whichever converter
 * factory is installed, such as one derived from BaseConverterFactory.
 */
public interface ObservableAPI {
	/**
	 * 登入
	 */
	@Headers({"Content-Type: application/json"})
	@POST("usercenter/v1/login")
	Observable<BaseResponseEntity<LoginEntity>> login(@Body RequestBody body);
	/**
	 * 注册
	 */
	@Headers({"Content-Type: application/json"})
	@POST("usercenter/v1/register")
	Observable<BaseResponseEntity<LoginEntity>> register(@Body RequestBody body);

	/**
	 * 邮箱验证 code
	 */
	@Headers({"Content-Type: application/json"})
	@POST("usercenter/v1/email")
	Observable<BaseResponseEntity> emailCode(@Body RequestBody body);

	/**
	 * 忘记密码
	 */
	@Headers({"Content-Type: application/json"})
	@POST("usercenter/v1/forgetpass")
	Observable<BaseResponseEntity> forget(@Body RequestBody body);

	/**
	 * 详情
	 */
	@Headers({"Content-Type: application/json"})
	@POST("usercenter/v1/detail")
	Observable<BaseResponseEntity<Root>> detail(@Header("Authorization") String header,@Body RequestBody body);

	/**
	 * 编辑用户
	 */
	@Headers({"Content-Type: application/json"})
	@POST("usercenter/v1/edit")
	Observable<BaseResponseEntity<Root>> edit(@Header("Authorization") String header,@Body RequestBody body);
	/**
	 * 删除用户
	 */
	@Headers({"Content-Type: application/json"})
	@POST("usercenter/v1/delete")
	Observable<BaseResponseEntity<Root>> delete(@Header("Authorization") String header,@Body RequestBody body);
	/**
	 * 注销
	 */
	@Headers({"Content-Type: application/json"})
	@POST("usercenter/v1/logout")
	Observable<BaseResponseEntity<Root>> logout(@Header("Authorization") String header,@Body RequestBody body);

	/**
	 * 获取设备列表
	 */
	@Headers({"Content-Type: application/json"})
	@POST("usercenter/v1/devices")
	Observable<BaseResponseEntity<List<BindDeviceEntity>>> devices(@Header("Authorization") String header,@Body RequestBody body);
	/**
	 * 生成 code
	 */
	@Headers({"Content-Type: application/json"})
	@POST("usercenter/v1/generateCode")
	Observable<BaseResponseEntity<generateCode>> generateCode(@Header("Authorization") String header,@Body RequestBody body);
	/**
	 * 解除设备接口
	 */
	@Headers({"Content-Type: application/json"})
	@POST("usercenter/v1/unbind")
	Observable<BaseResponseEntity<List<BindDeviceEntity>>> unbind(@Header("Authorization") String header,@Body RequestBody body);

	/**
	 * 检查更新
	 */
	@GET
	Observable<AppVersion> update(@Url() String method);

	/**
	 * 激活码
	 */
	@Headers({"Content-Type: application/json"})
	@POST("usercenter/v1/activate")
	Observable<BaseResponseEntity<SubscriptionBean>> activate(@Header("Authorization") String header,@Body RequestBody body);

	/**
	 * 订阅
	 */
	@Headers({"Content-Type: application/json"})
	@POST("order/v1/subscription")
	Observable<BaseResponseEntity<SubscriptionBean>> subscription(@Header("Authorization") String header,@Body RequestBody body);

	/**
	 * iOS订阅
	 */
	@Headers({"Content-Type: application/json"})
	@POST("order/v1/subscription")
	Observable<BaseResponseEntity<SubscriptionResponse>> iosSubscription(@Header("Authorization") String header,@Body RequestBody body);


	/**
	 * cancelSubscription取消订阅
	 */
	@Headers({"Content-Type: application/json"})
	@POST("order/v1/cancel/subscription")
	Observable<BaseResponseEntity<SubscriptionBean>> cancelSubscription(@Header("Authorization") String header,@Body RequestBody body);

	/**
	 * Multipart upload with an attached file
	 */
	@Multipart
	@POST
	Observable<BaseResponseEntity> sendData(@Url String method,@Part("category") int category,
											@Part("content") String content,
											@Part("email") String email,
											@Part("platform") int platform,
											@Part("product") int product,
											@Part("ptype") int ptype,
											@Part("pversion") String pversion,
											@Part MultipartBody.Part file);

	/**
	 * The leading slash makes Retrofit resolve /message against the host root and drop any path of
	 * the base URL. With a base ending in /api/, the request goes to /message on that host, not
	 * /api/message.
	 */
	@GET("/message")
	Observable<BaseResponseEntity> getMessage();

}
