package app.net.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okio.Buffer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Gson-backed converter from typed request objects to OkHttp {@link RequestBody}.
 *
 * <p>Serialises the supplied value using the configured Gson instance and type
 * adapter, then wraps the resulting JSON bytes in an
 * {@code application/json; charset=UTF-8} request body.</p>
 *
 * @param <T> the type of the request object this converter handles
 * @see GsonResponseBodyConverter
 */
public final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

    /** Media type applied to all request bodies produced by this converter. */
    public static final MediaType JSON_MEDIA_TYPE =
            MediaType.get("application/json; charset=UTF-8");

    /** Character set used when writing the JSON request body. */
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public final Gson gson;
    public final TypeAdapter<T> adapter;

    /**
     * Constructs a new request body converter.
     *
     * @param gson    the Gson instance to use for serialisation
     * @param adapter the type adapter for the specific request type {@code T}
     */
    public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    /**
     * Serialises the given object to JSON and returns it as a request body.
     *
     * <p>Opens a buffer and a writer over its output stream, obtains a
     * JSON writer from Gson, writes the object through the type adapter, and
     * returns the resulting bytes as a
     * {@code application/json; charset=UTF-8} request body.</p>
     *
     * @param value the object to serialise
     * @return a request body containing the JSON representation of {@code value}
     * @throws IOException if serialisation or any I/O operation fails
     */
    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        jsonWriter.close();
        return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
    }

}
