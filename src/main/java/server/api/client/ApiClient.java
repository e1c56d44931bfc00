/*
 * Talks to the backend by POSTing a JSON body to a path and turning the JSON answer into model
 * objects or flags. Every public call builds its body, hands it to post, and maps a missing answer
 * or malformed JSON to null. post reads the base address from a system property on each request.
 * getSurveys parses the poll list, sendVote reads a failure flag and registerToken reads an error
 * flag.
 */
package server.api.client;

import com.syvinix.civitas.model.Survey;
import com.syvinix.civitas.model.SurveyOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's client of its backend: JSON over HTTP. Each call answers null when the backend cannot
 * be reached.
 */
public class ApiClient {

    /**
     * The setting that names the backend's address.
     */
    public static final String URL_PROPERTY = "civitas.api.url";

    private static final String DEFAULT_URL = "http://localhost:8080";

    public static SurveysResponse getSurveys(String language, String token, String appVersion) {
        try {
            JSONObject json = post("/surveys", new JSONObject().put("lang", language).put("token", token)
                    .put("version", appVersion));
            if (json == null) {
                return null;
            }
            List<Survey> surveys = new ArrayList<>();
            // A missing surveys array gives an empty list, because the loop condition checks for
            // null before each pass.
            JSONArray list = json.optJSONArray("surveys");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject s = list.getJSONObject(i);
                List<SurveyOption> options = new ArrayList<>();
                // A poll without an options array or without any required field throws
                // JSONException, so the whole call returns null rather than a partial list.
                JSONArray optionList = s.getJSONArray("options");
                for (int j = 0; j < optionList.length(); j++) {
                    JSONObject o = optionList.getJSONObject(j);
                    options.add(new SurveyOption(o.getInt("id"), o.getString("text"), o.getInt("percent"),
                            o.getInt("selected")));
                }
                surveys.add(new Survey(s.getInt("id"), s.getString("title"), s.getLong("date"),
                        s.getInt("answered"), s.getInt("finished"), options));
            }
            // A missing error field counts as an error: an answer of {"surveys": []} alone gives
            // error true with an empty list.
            return new SurveysResponse(json.optBoolean("error", true), surveys);
        } catch (JSONException e) {
            return null;
        }
    }

    public static VoteResponse sendVote(int surveyId, int optionId, String token, String comment) {
        try {
            // JSONObject.put with a null value removes the key, so a null comment is left out of
            // the body.
            JSONObject json = post("/vote", new JSONObject().put("survey", surveyId).put("option", optionId)
                    .put("token", token).put("comment", comment));
            // A missing failed field counts as a failure.
            return json == null ? null : new VoteResponse(json.optBoolean("failed", true));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Registers the push token of this device with its app token.
     *
     * @return true when the backend registered it, false when it refused, null when unreachable.
     */
    public static Boolean registerToken(String pushToken, String token, String language, String appVersion) {
        try {
            JSONObject json = post("/token", new JSONObject().put("push_token", pushToken).put("token", token)
                    .put("lang", language).put("version", appVersion));
            // The error flag is inverted: {"error": false} gives true, while {"error": true} or no
            // field at all gives false.
            return json == null ? null : !json.optBoolean("error", true);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Posts the body and reads the JSON answer, also from an error status.
     *
     * @return the answer, or null when there is none.
     */
    private static JSONObject post(String path, JSONObject body) throws JSONException {
        HttpURLConnection connection = null;
        try {
            // The property is read on every request, so setting it later redirects the next call.
            connection = (HttpURLConnection) new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL) + path)
                    .openConnection();
            // Connecting and each read give up after 10 s, which surfaces as an IOException and so
            // as null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // From status 400 upward the body is read from the error stream, so a JSON error
            // answer still reaches the caller.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            // A body that is not a JSON object throws JSONException, which the public callers turn
            // into null.
            return new JSONObject(text.toString("UTF-8"));
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
