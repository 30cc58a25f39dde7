/*
 * Declares the app's Retrofit service interfaces, each bound to one POST endpoint path that is
 * resolved against the base URL. getRetrofit builds the client that callers pass these interfaces
 * to through create(). Interfaces returning Observable need the RxJava2 call adapter that
 * getRetrofit registers, while Call-returning ones work with plain Retrofit. Endpoints marked
 * @FormUrlEncoded send their @Field arguments as form fields; the others send a caller-built
 * RequestBody unchanged as the whole request body.
 */
package com.calnenia.lcelectric;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.calnenia.lcelectric.application.MyApplication;
import com.calnenia.lcelectric.model.PlanMonthBean;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.model.ResponseDWdf;
import com.calnenia.lcelectric.model.ResponseHelp;
import com.calnenia.lcelectric.model.ResponsePlan;
import com.calnenia.lcelectric.model.ResponseRequestImages;
import com.calnenia.lcelectric.model.ResponseUser;
import com.calnenia.lcelectric.model.ResponseZBZP;
import com.calnenia.lcelectric.model.RsKS;
import com.calnenia.lcelectric.model.ZhiBuPlanResponse;
import com.calnenia.lcelectric.tools.ResponseConverterFactory;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class AllApi {

    //党委得分列表Api
    public interface DWDFListApi{
        @FormUrlEncoded
        @POST("contend/get_dang_grade_list")
        Observable<ResponseDWdf> getCell(@Field("token") String token, @Field("year") String year, @Field("quarter") String quarter);
    }

    //考试列表接口
    public interface KSListApi{
        @FormUrlEncoded
        @POST("study/study_paper_list")
        Observable<RsKS> getCell(@Field("token") String token, @Field("type") int type, @Field("page") int page);

    }





    //请求活动图片
    public interface LoadMettingImagesApi{
        /**
         * No form encoding: the caller must build the complete RequestBody, including any token or
         * multipart content the server expects.
         */
        @POST("activity/activity_pic")
        Observable<ResponseRequestImages> getCell(@Body RequestBody description);

    }



    //增加活动图片
    public interface AddImageApi{
        /**
         * The upload body is sent as given, so the caller decides its media type.
         */
        @POST("activity/upload_activity_pic")
        Observable<ResponseBean> getCell(@Body RequestBody description);
    }

    // 支部月度计划列表
    public interface ZhiBuPlanApi{
        @FormUrlEncoded
        @POST("activity/branch_plan_month_list")
        Observable<ZhiBuPlanResponse> getCell(@Field("token") String token, @Field("type") int type, @Field("year") int year, @Field("month") int month);
    }

    //月度计划
    public interface PlanMonthBeanApi{
        /**
         * Besides the page number, page_count is sent so the caller picks the page size.
         */
        @FormUrlEncoded
        @POST("activity/branch_month_plan")
        Observable<PlanMonthBean> getCell(@Field("token") String token, @Field("type") int type, @Field("page") int page, @Field("page_count") int page_count);
    }

    //获取帮助信息
    public interface HelpApi{
        @FormUrlEncoded
        @POST("user/help_document")
        Call<ResponseHelp> getCell(@Field("type") String type);
    }

    //获取用户信息
    public interface UserInfoApi{
        @FormUrlEncoded
        @POST("user/profile_detail")
        Call<ResponseUser> getCell(@Field("uid") String uid, @Field("token") String token);
    }


    //提交活动评分
    public interface TijiaoApi{
        @POST("score/activity_grade")
        Call<ResponseBean> getCell(@Body RequestBody RB);
    }

    //找回密码
    public interface FindPWDAPI{
        @POST("user/forget_password")
        Call<ResponseBean> getCell(@Body RequestBody rb);
    }

    //修改个人信息
    public interface ChangeInfoAPI{
        @POST("user/update_profile")
        Call<ResponseBean> register(@Body RequestBody rb);
    }



    //注册
    public interface RegistAPI{
        /**
         * This path starts with "users/" while the other user endpoints use "user/".
         */
        @POST("users/register")
        Call<ResponseBean> register(@Body RequestBody rb);
    }

    //计划管理
    public interface PlanApi{
        @FormUrlEncoded
        @POST("activity/plan_month_list")
        Call<ResponsePlan> getCell(@Field("year")String year, @Field("month") String month, @Field("page") String page);
    }

    /**
     * 获取短信验证码
     *
     * post
     */
    public interface RequestMSM{
        @FormUrlEncoded
        @POST("smsnotify")
        Call<ResponseBean> getCell(@Field("phonenum") String phoneNum);
    }

    /**
     * Each call builds a new Retrofit instance. The base URL comes from the base_url string
     * resource, read through MyApplication.getInstance(), so the application instance must exist
     * first. ResponseConverterFactory parses every response body for interfaces created from this
     * instance.
     */
    public static Retrofit getRetrofit(){
        return new Retrofit.Builder()
                .baseUrl(MyApplication.getInstance().getString(R.string.base_url))
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    //支部总结列表
    public interface ZBZPListApi{
        @FormUrlEncoded
        @POST("summary/branch_summary_list")
        Observable<ResponseZBZP> getCell(@Field("token") String token, @Field("year") String year, @Field("month") String month);
    }
}
