/*
 * Checks the response converter that turns a JSON body into a ResponseUser: status 1 parses into
 * the object, status 4101 throws a TokenException carrying the server message, and status 0 with
 * an empty message throws a MyException with a fixed text.
 */
package com.calnenia.lcelectric.tools;

import com.calnenia.lcelectric.model.MyException;
import com.calnenia.lcelectric.model.ResponseUser;
import com.calnenia.lcelectric.model.TokenException;

import org.junit.Test;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The status rules that every Observable call (ResponseConverterFactory) rests on. */
public class GsonResponseBodyConverterTest {

    private Object convert(String json) throws IOException {
        // Asks the factory for a ResponseUser converter with no annotations and no Retrofit
        // instance, then feeds it the JSON as a response body.
        Converter<ResponseBody, ?> converter = ResponseConverterFactory.create()
                .responseBodyConverter(ResponseUser.class, new Annotation[0], null);
        return converter.convert(ResponseBody.create(MediaType.parse("application/json"), json));
    }

    @Test
    public void statusOneIsParsedWithEmptyFieldsLeftOut() throws IOException {
        ResponseUser user = (ResponseUser) convert(
                "{\"status\":1,\"message\":\"\",\"data\":{\"truename\":\"李明\",\"mobile\":\"\",\"sex\":\"1\"}}");
        assertEquals(1, user.getStatus());
        assertEquals("李明", user.getData().getTruename());
        // The empty mobile string comes back as null, not as an empty string.
        assertNull(user.getData().getMobile());
    }

    @Test
    public void anExpiredTokenAndOtherStatusesBecomeTheirExceptions() throws IOException {
        try {
            convert("{\"status\":4101,\"errno\":4101,\"message\":\"登录已过期，请重新登录\"}");
            fail("4101 must throw");
        } catch (TokenException e) {
            assertEquals("登录已过期，请重新登录", e.getMessage());
        }
        try {
            convert("{\"status\":0,\"errno\":1,\"message\":\"\"}");
            fail("status 0 must throw");
        } catch (MyException e) {
            // An empty server message is replaced by the fixed 服务器异常！ text.
            assertEquals("服务器异常！", e.getMessage());
        }
    }
}
