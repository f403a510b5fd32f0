/*
 * Retrofit interface for one form-encoded POST of a scan to isi_scan.php, resolved against
 * whatever base URL the caller builds. The caller enqueues the returned Call and reads the raw
 * body as text through the scalars converter.
 */
package attendance;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The school's attendance endpoint. Fields that are null are left out of the form.
 */
public interface ScanService {

    /**
     * The form body lists the fields in parameter order, and the tests compare that body as a
     * single string.
     */
    @FormUrlEncoded
    @POST("isi_scan.php")
    Call<ResponseBody> submitScan(@Field("qr_code") String qrCode, @Field("latitude") String latitude,
                                  @Field("longitude") String longitude, @Field("id_ntauna") String idNtauna,
                                  @Field("id_nisn") String idNisn, @Field("foto") String foto,
                                  @Field("password") String password);
}
