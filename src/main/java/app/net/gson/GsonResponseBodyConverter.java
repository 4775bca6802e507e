package app.net.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Gson-backed converter from OkHttp {@link ResponseBody} to a typed object.
 *
 * <p>Reads the JSON from the response body via
 * {@link okhttp3.ResponseBody#charStream()}, parses it with the configured
 * Gson instance and type adapter, and asserts that the entire document was
 * consumed. The body is closed afterwards.</p>
 *
 * @param <T> the type of the response object this converter produces
 * @see GsonRequestBodyConverter
 */
public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    public final Gson gson;
    public final TypeAdapter<T> adapter;

    /**
     * Constructs a new response body converter.
     *
     * @param gson    the Gson instance to use for deserialisation
     * @param adapter the type adapter for the specific response type {@code T}
     */
    public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    /**
     * Parses the response body as JSON and returns the resulting object.
     *
     * <p>Opens a Gson reader over the body's char stream, deserialises
     * one value through the type adapter, and then verifies that the reader
     * is at the end of the document - i.e. the document was fully consumed.
     * The body is closed in every case.</p>
     *
     * @param value the HTTP response body to read
     * @return the deserialised object of type {@code T}
     * @throws JsonIOException if the JSON document contains trailing content after
     *                         the root value
     * @throws IOException     if an I/O error occurs during reading
     */
    @Override
    public T convert(ResponseBody value) throws IOException {
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            T result = adapter.read(jsonReader);
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            value.close();
        }
    }

}
