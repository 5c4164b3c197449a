/*
 * Runs one HTTP GET, POST or PUT on a background thread with an Apache client and turns a 200
 * reply into a T. A marshaller is chosen from the result class and the content-type header. The
 * constructor builds the client with timeouts and an optional interceptor. doInBackground builds
 * the request, adds headers and gzip support, executes it, and records any non-200 status or
 * exception in mErrorResponse. onPostExecute then posts either a response or an error event tagged
 * with mIdentifier on the Otto bus, followed by progress 100. The client is shut down after the
 * single run.
 */
package it.seat.gialloemergenza.app.network;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.squareup.otto.Produce;

import it.seat.gialloemergenza.app.Constants;
import it.seat.gialloemergenza.app.model.BusProvider;
import it.seat.gialloemergenza.app.network.event.HTTPProgressUpdateEvent;
import it.seat.gialloemergenza.app.network.event.HTTPResponseReceivedEvent;
import it.seat.gialloemergenza.app.network.marshallers.IMarshaller;
import it.seat.gialloemergenza.app.network.marshallers.JsonMarshaller;
import it.seat.gialloemergenza.app.network.marshallers.StringMarshaller;
import it.seat.gialloemergenza.app.network.marshallers.XMLMarshaller;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import timber.log.Timber;

public class HTTPTask<T> extends AsyncTask<String, Integer, T> {
    /**
     * Copied into each posted event so subscribers can tell which request it belongs to; null
     * yields events built without an identifier.
     */
    private final String mIdentifier;
    private final MethodType mMethod;
    private final AbstractHttpEntity mHttpEntity;
    private final Header[] mHeaders;
    private DefaultHttpClient mHttpClient;
    /**
     * Written on the background thread and read in onPostExecute; it stays null after a successful
     * 200.
     */
    private HTTPError mErrorResponse;
    private Class<T> mResultClass;

    public HTTPTask(String pIdentifier, Class<T> pResultClass, HttpRequestInterceptor pHttpRequestInterceptor) {
        // GET carries no entity and no extra headers.
        this(MethodType.GET, pIdentifier, null, pResultClass, pHttpRequestInterceptor, null);
    }

    public HTTPTask(String pIdentifier, AbstractHttpEntity httpEntity, Class<T> pResultClass, HttpRequestInterceptor pHttpRequestInterceptor, Header[] headers) {
        this(MethodType.POST, pIdentifier, httpEntity, pResultClass, pHttpRequestInterceptor, headers);
    }

    public HTTPTask(MethodType methodType, String pIdentifier, AbstractHttpEntity httpEntity, Class<T> pResultClass, HttpRequestInterceptor pHttpRequestInterceptor, Header[] headers) {
        mMethod = methodType;
        mHttpEntity = httpEntity;
        mIdentifier = pIdentifier;
        mResultClass = pResultClass;
        mHeaders = headers;

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.HTTP_TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, Constants.HTTP_TIMEOUT_DATA);

        mHttpClient = new DefaultHttpClient(httpParameters);

        if(pHttpRequestInterceptor != null){
            mHttpClient.addRequestInterceptor(pHttpRequestInterceptor);
        }
    }

    @Override
    protected T doInBackground(String... params) {
        T result = null;

        try {
            URI uri = new URI(params[0]);
            HttpRequestBase request;
            // POST and PUT attach mHttpEntity; any other method falls to a bodyless HttpGet.
            switch (mMethod) {
                case POST:
                    request = new HttpPost(uri);
                    ((HttpPost) request).setEntity(mHttpEntity);
                    break;
                case PUT:
                    request = new HttpPut(uri);
                    ((HttpPut) request).setEntity(mHttpEntity);
                    break;
                default:
                    request = new HttpGet(uri);
                    break;
            }

            Timber.d("%s url = %s ", request.getMethod(), params[0]);

            if(mHeaders != null){
                for(Header h :  mHeaders){
                    // setHeader overwrites a header of the same name, so for duplicate names in
                    // the array the later one wins.
                    request.setHeader(h);
                }
            }
            // Advertises gzip support; getUngzippedContent below unwraps the body only if the
            // reply is actually gzip-encoded.
            AndroidHttpClient.modifyRequestToAcceptGzipResponse(request);
            HttpResponse response = mHttpClient.execute(request);

            // Only exactly 200 is success; a 201 or 204, for example, takes the error branch and
            // result stays null.
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream input = AndroidHttpClient.getUngzippedContent(response.getEntity());
                // Takes the first content-type header; a reply without one leaves an empty array,
                // whose indexing throws and is caught below as STATUS_CODE_UNKOWN.
                IMarshaller<T> marshaller = instantiateMarshaller(response.getHeaders("content-type")[0]);
                result = marshaller.unmarshal(input);
            } else {
                Timber.d("Errore di rete:" + response.getStatusLine().getStatusCode());
                setErrorResponse(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
            }

        } catch (ClientProtocolException e) {
            // ClientProtocolException extends IOException, so it must be caught first to keep its
            // own code 0.
            setErrorResponse(e, HTTPError.STATUS_CODE_CLIENTPROTOCOL);
        } catch (IOException e) {
            //Errori input/output
            setErrorResponse(e, HTTPError.STATUS_CODE_IO);
        } catch (URISyntaxException e) {
            setErrorResponse(e, HTTPError.STATUS_CODE_URI);
        } catch (Exception e) {
            setErrorResponse(e, HTTPError.STATUS_CODE_UNKOWN);
        }

        // Reached after every outcome, since every exception is caught above; it releases the
        // client's connections, so this client cannot serve another request.
        mHttpClient.getConnectionManager().shutdown();
        return result;
    }

    /**
     * The description is the exception message, which may be null.
     */
    private void setErrorResponse(Throwable e, int statusCode) {
        Timber.e(e, "");
        mErrorResponse = new HTTPError(statusCode);
        mErrorResponse.description = e.getMessage();
    }

    private void setErrorResponse(int statusCode, String errorDescription) {
        mErrorResponse = new HTTPError(statusCode);
        mErrorResponse.description = errorDescription;
    }

    /**
     * A String result class always gets StringMarshaller. Otherwise the content type is checked by
     * case-sensitive substring, json before xml: "application/json; charset=utf-8" picks
     * JsonMarshaller, "text/xml" picks XMLMarshaller, and "application/JSON" or "text/html" fall
     * back to StringMarshaller.
     */
    private IMarshaller instantiateMarshaller(Header pHeader) {

        if(mResultClass.equals(String.class)){
            return new StringMarshaller();
        }
        return pHeader.getValue().contains("json") ? new JsonMarshaller<>(mResultClass) :
                pHeader.getValue().contains("xml") ? new XMLMarshaller<>(mResultClass) :
                        new StringMarshaller();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Posts 0 on the UI thread before the request starts.
        BusProvider.getBus().post(onProgressUpdated(0));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first value passed is forwarded.
        BusProvider.getBus().post(onProgressUpdated(values[0]));
    }

    @Override
    protected void onPostExecute(T pResult) {
        super.onPostExecute(pResult);
        // A null result counts as an error; after a 200 whose body unmarshals to null, it is
        // reported as STATUS_CODE_UNKOWN, so every error event carries an HTTPError.
        if (pResult != null) {
            BusProvider.getBus().post(onResponseReceived(pResult, mIdentifier));
        } else {
            if (mErrorResponse == null) mErrorResponse = new HTTPError(HTTPError.STATUS_CODE_UNKOWN);
            BusProvider.getBus().post(onErrorReceived(mIdentifier));
        }
        // Posted after either outcome and after the result or error event, so subscribers see the
        // outcome first.
        BusProvider.getBus().post(onProgressUpdated(100));
    }


    @Produce
    public HTTPProgressUpdateEvent onProgressUpdated(Integer pValue) {
        return new HTTPProgressUpdateEvent(pValue);
    }

    @Produce
    public HTTPResponseReceivedEvent<T> onErrorReceived(String pIdentifier) {
        // The event carries mErrorResponse, which onPostExecute guarantees is non-null before
        // calling this.
        return pIdentifier != null ? new HTTPResponseReceivedEvent<>(mErrorResponse, pIdentifier) : new HTTPResponseReceivedEvent<T>(mErrorResponse);
    }

    @Produce
    public HTTPResponseReceivedEvent<T> onResponseReceived(T pResponse, String pIdentifier) {
        return pIdentifier != null ? new HTTPResponseReceivedEvent<>(pResponse, pIdentifier): new HTTPResponseReceivedEvent<T>(pResponse);
    }

    /**
     * GET is also the fallback for the request switch in doInBackground.
     */
    enum MethodType{
        GET, PUT, POST;
    }
}
