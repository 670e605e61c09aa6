/*
 * A Retrofit interface that posts the feedback form as URL-encoded fields. getInstance builds a
 * new client on every call, from the base URL held in the application's manifest meta-data.
 */
package app.common.feedback;

import android.content.Context;
import android.content.pm.PackageManager;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The feedback server: sendFeedback posts the form as fields to "feedback" under the base URL
 * that the manifest's meta-data BASE_URL names.
 */
public interface FeedbackApi {
    /**
     * This is the meta-data key under which the URL is stored, not the URL itself.
     */
    String BASE_URL = "app.common.feedback.BASE_URL";

    @FormUrlEncoded
    @POST("feedback")
    Call<Void> sendFeedback(@Field("name") String name, @Field("email") String email,
                            @Field("device") String device, @Field("app_name") String appName,
                            @Field("package_name") String packageName,
                            @Field("feedback") String feedback);

    /**
     * Reads the base URL from the running application's manifest, so each call follows the
     * setting.
     */
    static FeedbackApi getInstance() {
        try {
            // Reaches the current Application through reflection on android.app.ActivityThread, so
            // no Context has to be passed in.
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            String baseUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(BASE_URL);
            // Retrofit requires the base URL to end with "/", or baseUrl throws
            // IllegalArgumentException. No converter is added, and a Call<Void> does not need one.
            return new Retrofit.Builder().baseUrl(baseUrl).build().create(FeedbackApi.class);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
