/*
 * Retrofit converter that reads each response body as a JSON string and checks its status before
 * parsing it into the target type. A status of 1 parses the cleaned JSON into the requested type.
 * Any other status becomes a thrown exception carrying errno and message.
 */
package com.calnenia.lcelectric.tools;

import com.google.gson.Gson;
import com.calnenia.lcelectric.model.ErrorResponse;
import com.calnenia.lcelectric.model.MyException;
import com.calnenia.lcelectric.model.ResponseModel;
import com.calnenia.lcelectric.model.TokenException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    public GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }
    @Override public T convert(ResponseBody value) throws IOException {
        // OkHttp bodies can be read only once, so the text is kept and parsed several times.
        String response = value.string();
        ResponseModel responseModel = gson.fromJson(response, ResponseModel.class);
        // Drops string fields whose value is empty, for example {"a":1,"b":""} becomes {"a":1};
        // the status was read before this step.
        response = response.replaceAll(",\"\\w+\":\"\"","").replaceAll("\"\\w+\":\"\",","");
        if (responseModel.getStatus()==1){
            return gson.fromJson(response, type);
        }else{
            ErrorResponse errorResponse = gson.fromJson(response,ErrorResponse.class);
            if(errorResponse.getMessage()==null){
                errorResponse.setMessage("服务器异常！");
            }

          // Status 4101 raises a TokenException, which lets callers handle it apart from the
          // MyException used for every other status.
          if(errorResponse.getStatus()==4101){
              throw new TokenException(String.valueOf(errorResponse.getErrno()),errorResponse.getMessage());
          }
            throw new MyException(String.valueOf(errorResponse.getErrno()),errorResponse.getMessage());
        }
    }
}
