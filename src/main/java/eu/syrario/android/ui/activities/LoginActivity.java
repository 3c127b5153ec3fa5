/*
 * Login screen. If a session id is already saved and the network is up, it goes straight to
 * MainMapActivity. Otherwise it checks that both fields are filled and posts them to core/login
 * through Api. When the reply carries a session id, it stores that id and the user's details
 * before opening the map. The activity is also the Volley success and error listener, so replies
 * come back to onResponse and onErrorResponse.
 */
package eu.syrario.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import eu.syrario.android.R;
import eu.syrario.android.api.Api;
import eu.syrario.android.api.exceptions.JsonWialonRemoteException;
import eu.syrario.android.api.exceptions.WialogExceptionCode;
import eu.syrario.android.api.request.entities.LoginEntity;
import eu.syrario.android.api.response.entities.Login;
import eu.syrario.android.ui.fragments.TutorialFragment;
import eu.syrario.android.utils.InternetConnectionChecker;
import eu.syrario.android.utils.ShaderPreferencesUtils;

public class LoginActivity extends FragmentActivity implements View.OnClickListener, Response.Listener<Login>, Response.ErrorListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText mLoginField;
    private EditText mPasswordField;
    private Button mLoginButton;
    private Api mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the layout is set. finish() only schedules the close, so the rest of
        // onCreate still runs after a redirect.
        checkAuth();
        setContentView(R.layout.activity_login);
        mApi = Api.getInstance(this);
        initComponents();
        // The savedInstanceState check stops a second TutorialFragment from being added after
        // recreation, since the fragment manager restores the first one.
        if (!ShaderPreferencesUtils.getFirstTime() && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_tutorial_container, TutorialFragment.newInstance()).commit();
        }
    }

    private void checkAuth() {
        // All three conditions must hold: a null or empty session id, or no network, keeps the
        // user on the login form.
        if (ShaderPreferencesUtils.getSessionId() != null
                && !ShaderPreferencesUtils.getSessionId().isEmpty()
                && InternetConnectionChecker.isNetworkAvailable()){
            buildMainActivityIntent();
            finish();
        }
    }

    private void initComponents() {
        mLoginField = (EditText) findViewById(R.id.login_user_login);
        mPasswordField = (EditText) findViewById(R.id.login_ures_passwrod);
        mLoginButton = (Button) findViewById(R.id.login_btn_login);
        mLoginButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_btn_login:
                validateData();
                break;
            default:
                break;
        }
    }

    private void validateData() {
        // The text is not trimmed, so a field holding only spaces passes and is sent.
        if (mLoginField.getText().toString().isEmpty() ||
                mPasswordField.getText().toString().isEmpty()){
            Toast.makeText(this, getString(R.string.login_activity_validation_error_text),Toast.LENGTH_SHORT)
                    .show();
        } else {
            performLogin();
        }
    }

    private void performLogin() {
        LoginEntity entity = new LoginEntity();
        entity.user = mLoginField.getText().toString();
        entity.password = mPasswordField.getText().toString();
        // Passes this as both listeners, and Login.class as the type to parse the reply into.
        mApi.getObject("core/login",entity,this,this,Login.class);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TAG,error.getMessage(),error);
        // Other error types are only logged, and the user sees nothing for them.
        if (error instanceof JsonWialonRemoteException){
            WialogExceptionCode.showMessage(this,(JsonWialonRemoteException)error);
        }
    }

    @Override
    public void onResponse(Login response) {
        Log.v(TAG, "Is login null " + ((response == null) ? "true" : "false"));
        // Without a non-empty session id, the activity stays open and nothing is saved.
        if (response != null && response.sessionId != null && !response.sessionId.isEmpty()){
            ShaderPreferencesUtils.saveSessionId(response.sessionId);
            // Profile details are rewritten only when the saved name differs from the returned
            // one, so a repeat login by the same user leaves them unchanged.
            if (!isUserExist(response.user.name)){
                ShaderPreferencesUtils.saveUserName(response.user.name);
                ShaderPreferencesUtils.saveMail(response.user.pup.email);
                // split drops trailing empty strings, so "a,b" yields a and b, while ",," yields
                // an empty array and no phone is saved.
                String[] phones = response.user.smsp.split(",");
                if (phones.length > 0){
                    ShaderPreferencesUtils.savePhone(phones[0]);
                }
            }
            buildMainActivityIntent();
            // Finishing removes the login screen from the back stack, so pressing back on the map
            // does not return here.
            finish();
        }
    }

    private boolean isUserExist(String name) {
        // Exact, case-sensitive comparison against the stored name.
        return ShaderPreferencesUtils.getUserName().equals(name);
    }

    private void buildMainActivityIntent() {
        Intent intent = new Intent(this,MainMapActivity.class);
        startActivity(intent);
    }
}
