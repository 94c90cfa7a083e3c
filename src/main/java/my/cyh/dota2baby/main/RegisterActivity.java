/*
 * Registers a new account: the form holds account, password and nick name, and the accept action
 * in the menu starts validation and a POST to the register service. The three values go in the
 * form body through getParams rather than in the URL. On a zero status the reply is handled like
 * login: the user is parsed into App.baby, saved through BabyMapper, the account is remembered
 * under "user_account", and the activity finishes with RESULT_OK.
 */
package my.cyh.dota2baby.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.LoadingDialog;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.po.Baby;
import my.cyh.dota2baby.utils.SharedUtil;

import org.json.JSONObject;

public class RegisterActivity extends ActionBarActivity {

    private EditText editAccount;

    private EditText editPassword;

    private EditText editNickName;

    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.common_only_accept, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_accept:
                // Only the accept item triggers a request; super is still called so other items
                // keep their default handling.
                httpPost();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        editAccount = (EditText) findViewById(R.id.edit_register_account);
        editPassword = (EditText) findViewById(R.id.edit_register_password);
        editNickName = (EditText) findViewById(R.id.edit_register_nick_name);

        editAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Copies the account into the nick name on every change, so the nick name defaults
                // to the account; any later edit of the account overwrites what was typed in the
                // nick name.
                editNickName.setText(editable);
            }
        });

        // Created once here and reused for every submit, shown before the request and dismissed in
        // both listeners.
        dialog = new LoadingDialog();
    }

    private void httpPost() {
        final String account = editAccount.getText().toString();
        // Fields are checked in order account, password, nick name; the first empty one shakes and
        // the method returns before any dialog or request.
        if (TextUtils.isEmpty(account)) {
            editAccount.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            return;
        }
        final String password = editPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            editPassword.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            return;
        }
        final String nick_name = editNickName.getText().toString();
        if (TextUtils.isEmpty(nick_name)) {
            editNickName.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            return;
        }

        dialog.show(getSupportFragmentManager(), "loading");
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.10:8080/service/services/Dota2baby/register?response=application/json", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dialog.dismiss();
                try {
                    JSONObject returnJson = new JSONObject(s).getJSONObject("return");
                    // Same reply shape as login: a "return" object with status 0 and a JSON string
                    // under "baby", otherwise a "message" for the toast; parse errors end in the
                    // catch.
                    if (returnJson.getInt("status") == 0) {
                        App.baby = new Gson().fromJson(returnJson.getString("baby"), Baby.class);
                        int i = BabyMapper.getInstance().insertBaby(RegisterActivity.this, App.baby);
                        // A local insert result of 0 or less leaves the activity open without
                        // saving the account.
                        if (i > 0) {
                            SharedUtil.putString(RegisterActivity.this, "user_account", App.baby.getAccount());
                            RegisterActivity.this.setResult(Activity.RESULT_OK);
                            RegisterActivity.this.finish();
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, returnJson.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(RegisterActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                volleyError.printStackTrace();
                Toast.makeText(RegisterActivity.this, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley sends this map as the form-encoded POST body; the values are the final locals
            // captured when the submit started, not a fresh read of the fields.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("account", account);
                map.put("password", password);
                map.put("nick_name", nick_name);
                return map;
            }
        };

        App.requestQueue.add(request);
    }
}
