package com.melvoro.apps.sedsed.blood;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melvoro.apps.sedsed.R;
import com.melvoro.apps.sedsed.activities.MainActivity;
import com.melvoro.apps.sedsed.models.AppInfo;
import com.melvoro.apps.sedsed.utils.AdManager;
import com.melvoro.apps.sedsed.utils.AppConfig;
import com.melvoro.apps.sedsed.utils.BloodBankDatabaseHelper;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows app details fetched from the server when online, or the cached copy when offline.
 */
public class AboutFragment extends Fragment {

    private BloodBankDatabaseHelper dataStore;
    private TextView appNameView;
    private TextView emailView;
    private TextView websiteView;
    private TextView companyView;
    private TextView contactView;
    private TextView versionView;
    private ImageView logoView;
    private Context context;
    private WebView webView;
    private LinearLayout emailLayout, websiteLayout, companyLayout, contactLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Kept as a field because the later casts and helpers all need it.
        context = getActivity();
        initViews(view);
        return view;
    }

    private void initViews(View v) {

        dataStore = new BloodBankDatabaseHelper(context);

        AdManager adManager = new AdManager(context);
        // The context is cast to MainActivity, so this fragment must be hosted there or a
        // ClassCastException follows.
        adManager.makeStatusBarTransparent(((MainActivity)context).getWindow());
        adManager.applyRtlLayout(((MainActivity)context).getWindow());

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCancelable(false);
        webView = v.findViewById(R.id.webView);

        appNameView = v.findViewById(R.id.textView_about_appname);
        emailView = v.findViewById(R.id.textView_about_email);
        websiteView = v.findViewById(R.id.textView_about_site);
        companyView = v.findViewById(R.id.textView_about_company);
        contactView = v.findViewById(R.id.textView_about_contact);
        versionView = v.findViewById(R.id.textView_about_appversion);
        logoView = v.findViewById(R.id.imageView_about_logo);

        emailLayout = v.findViewById(R.id.ll_email);
        websiteLayout = v.findViewById(R.id.ll_website);
        contactLayout = v.findViewById(R.id.ll_contact);
        companyLayout = v.findViewById(R.id.ll_company);

        // Offline, or when the server does not answer, the cache is read; online, the server
        // response fills the views.
        if(adManager.isNetworkAvailable()) {
            RequestQueue queue = Volley.newRequestQueue(context);

            StringRequest request = new StringRequest(Request.Method.POST, AppConfig.serverUrl + "/api.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);

                        JSONArray infoArray = jsonObj.getJSONArray("BloodBank");

                        // Each element overwrites the shared AppConfig values, and the view and
                        // cache are refreshed per element, so the last element wins.
                        for (int i = 0; i < infoArray.length(); i++) {
                            JSONObject c = infoArray.getJSONObject(i);

                            // getString throws on any missing key; the catch below then stops the
                            // loop and leaves earlier fields in place.
                            String appName = c.getString("app_name");
                            String appLogo = c.getString("app_logo");
                            String appDesc = c.getString("app_description");
                            String appVersion = c.getString("app_version");
                            String appAuthor = c.getString("app_author");
                            String appContact = c.getString("app_contact");
                            String appEmail = c.getString("app_email");
                            String appWebsite = c.getString("app_website");
                            String appPrivacyPolicy = c.getString("app_privacy_policy");
                            String appDevelopedBy = c.getString("app_developed_by");

                            AppConfig.bannerAdUnitId = c.getString("banner_ad_id");
                            AppConfig.interstitialAdUnitId = c.getString("interstital_ad_id");
                            AppConfig.bannerEnabled = Boolean.parseBoolean(c.getString("banner_ad"));
                            AppConfig.interstitialEnabled = Boolean.parseBoolean(c.getString("interstital_ad"));
                            AppConfig.adPublisherId = c.getString("publisher_id");
                            // A non-numeric value throws NumberFormatException after the ad
                            // settings above are already stored.
                            AppConfig.clickLimit = Integer.parseInt(c.getString("interstital_ad_click"));

                            AppConfig.aboutInfo = new AppInfo(appName, appLogo, appDesc, appVersion, appAuthor, appContact, appEmail, appWebsite, appPrivacyPolicy, appDevelopedBy);

                            // Runs before caching so the view updates even if storing fails.
                            populateInfo();

                            dataStore.insertAboutInfo();

                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // no answer: the cached copy, as offline
                    if (dataStore.loadAboutInfo())
                        populateInfo();
                }
            }) {
                @Override
                protected Map<String, String> getParams()  {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("", "");

                    return params;
                }

            };
            queue.add(request);
        } else {
            // Populated only when the cache load reports success, since populateInfo needs
            // AppConfig.aboutInfo.
            if(dataStore.loadAboutInfo())
            populateInfo();
        }

    }

    /**
     * Needs AppConfig.aboutInfo and all its string fields non-null, or the trim calls throw.
     */
    private void populateInfo(){
        String appName = AppConfig.aboutInfo.getAppName();
        String appLogo = AppConfig.aboutInfo.getAppLogo();
        String appDesc = AppConfig.aboutInfo.getAppDescription();
        String appVersion = AppConfig.aboutInfo.getAppVersion();
        String appAuthor = AppConfig.aboutInfo.getAppAuthor();
        String appContact = AppConfig.aboutInfo.getAppContact();
        String appEmail = AppConfig.aboutInfo.getAppEmail();
        String appWebsite = AppConfig.aboutInfo.getAppWebsite();

        appNameView.setText(appName);

        // Rows are only ever made visible here, never hidden again, so a later blank value leaves
        // an earlier row showing.
        if (!appEmail.trim().isEmpty()) {
            emailLayout.setVisibility(View.VISIBLE);
            emailView.setText(appEmail);
        }

        if (!appWebsite.trim().isEmpty()) {
            websiteLayout.setVisibility(View.VISIBLE);
            websiteView.setText(appWebsite);
        }

        if (!appAuthor.trim().isEmpty()) {
            companyLayout.setVisibility(View.VISIBLE);
            companyView.setText(appAuthor);
        }

        if (!appContact.trim().isEmpty()) {
            contactLayout.setVisibility(View.VISIBLE);
            contactView.setText(appContact);
        }

        // A blank version keeps whatever text the layout already has.
        if (!appVersion.trim().isEmpty())
            versionView.setText(appVersion);

        //Load image from server
        if (appLogo.trim().isEmpty()) {
            logoView.setVisibility(View.GONE);
        } else {
            String path = AppConfig.serverUrl + "/images/" + appLogo;
            Picasso.get().load(path).into(logoView);
        }

        // The description goes into the HTML as is, so any markup in it is rendered.
        String text = "<html><head>"
                + "<style> body{color: #000 !important;text-align:left}</style></head>"
                + "<body>"
                + appDesc
                + "</body></html>";
        // With a base URL the HTML is not read as a data URL, so the '#' of the style starts no
        // fragment and the body is shown; utf-8 keeps non-ASCII description text from being garbled.
        webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
    }

}
