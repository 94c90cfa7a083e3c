/*
 * Shows a login form in a fragment, checks that account and password are filled in, and sends them
 * as a GET request through the shared Volley queue in App. On a zero status the returned user is
 * parsed with Gson, stored in App.baby and saved through BabyMapper. The account is also
 * remembered in SharedUtil under "user_account", and the activity finishes with RESULT_OK so the
 * caller can react. The fragment's init() must have run before a login click, since httpGet uses
 * the dialog it creates.
 */
package my.cyh.dota2baby.main;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.LoadingDialog;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.po.Baby;
import my.cyh.dota2baby.utils.SharedUtil;

import org.json.JSONObject;

public class LoginActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Only add the fragment on a fresh start; after recreation the fragment manager restores
        // the old one, and adding again would stack a second login form in the container.
        if (null == savedInstanceState) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
        }
    }

    public static class PlaceholderFragment extends BaseFragment {

        EditText editAccount;

        EditText editPassword;

        LoadingDialog dialog;

        public PlaceholderFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_login, container, false);
            return rootView;
        }

        @Override
        public void initViews() {
            // Reads views through getView(), so this only works once onCreateView has returned the
            // inflated layout.
            editAccount = (EditText) getView().findViewById(R.id.edit_login_account);
            editPassword = (EditText) getView().findViewById(R.id.edit_login_password);
            getView().findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String account = editAccount.getText().toString();
                    String password = editPassword.getText().toString();
                    // Empty fields are checked in order, account first, and only the first empty
                    // one is shaken; no request is sent until both are non-empty.
                    if (TextUtils.isEmpty(account)) {
                        editAccount.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
                    } else if (TextUtils.isEmpty(password)) {
                        editPassword.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
                    } else {
                        httpGet(account, password);
                    }
                }
            });

            // Prefills the account saved by the last successful login or registration, so a
            // returning user only types the password.
            editAccount.setText(SharedUtil.getString(getActivity(), "user_account"));
        }

        @Override
        public void init() {
            dialog = new LoadingDialog();
        }

        /**
         * 执行登录的http请求
         */
        final void httpGet(String account, String password) {
            dialog.show(getFragmentManager(), "loading");
            StringBuffer buffer = new StringBuffer();
            buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
            buffer.append("login");
            buffer.append("?response=application/json");
            buffer.append("&account=");
            // Uri.encode percent-escapes both values so characters such as & or = in a password
            // cannot split the query into extra parameters.
            buffer.append(Uri.encode(account));
            buffer.append("&password=");
            buffer.append(Uri.encode(password));

            StringRequest request = new StringRequest(Request.Method.GET, buffer.toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // The loading dialog is dismissed first on every outcome, here and in the
                    // error listener, so it never stays on screen after the reply.
                    dialog.dismiss();
                    try {
                        JSONObject returnJson = new JSONObject(s).getJSONObject("return");
                        // The body must hold a "return" object. Status 0 means success and carries
                        // the user as a JSON string under "baby"; any other status carries a
                        // "message" shown as a toast. Missing keys or bad JSON land in the catch
                        // below.
                        if (returnJson.getInt("status") == 0) {
                            App.baby = new Gson().fromJson(returnJson.getString("baby"), Baby.class);
                            int i = BabyMapper.getInstance().insertBaby(getActivity(), App.baby);
                            // If the local insert returns 0 or less, nothing is stored in
                            // preferences and the screen stays open with no message.
                            if (i > 0) {
                                SharedUtil.putString(getActivity(), "user_account", App.baby.getAccount());
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        } else {
                            Toast.makeText(getActivity(), returnJson.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            App.requestQueue.add(request);
        }
    }
}
