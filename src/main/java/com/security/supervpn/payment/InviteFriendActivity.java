/*
 * Shows the user's own invite code, lets them copy or share it, opens the screen for entering a
 * friend's code, and lists the friends they have invited. onCreate reads both codes from the user
 * manager, binds the views, attaches an empty adapter and then fires one GET for the referer list.
 * The RequestListener callbacks switch between the loading, list and empty views and hand the
 * parsed entries to the adapter. Clicks on the four bound controls all arrive in onViewClicked,
 * which dispatches by view id.
 */
package com.security.supervpn.payment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.security.supervpn.R;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.database.referer.RefererData;
import com.security.supervpn.database.referer.RefererDetail;
import com.security.supervpn.database.referer.RefererObject;
import com.security.supervpn.request.Links;
import com.security.supervpn.request.RequestLink;
import com.security.supervpn.request.RequestListener;
import com.security.supervpn.request.RequestStringGet;
import com.security.supervpn.user.UserManager;
import com.security.supervpn.view.RecyclerViewEmptySupport;

import de.blinkt.openvpn.core.VPNApplication;

import java.util.List;

public class InviteFriendActivity extends AppCompatActivity implements RequestListener {

    @BindView(R.id.invite_friend_send_code)
    Button inviteFriendSendCode;
    @BindView(R.id.invite_friend_list_invited_loading)
    ProgressBar inviteFriendListInvitedLoading;
    @BindView(R.id.invite_friend_list_invited)
    RecyclerViewEmptySupport inviteFriendListInvited;
    @BindView(R.id.invite_friend_list_invited_null)
    TextView inviteFriendListInvitedNull;
    @BindView(R.id.invite_friend_code)
    TextView inviteFriendCode;
    @BindView(R.id.invite_friend_code_layout)
    RelativeLayout inviteFriendCodeLayout;
    @BindView(R.id.invite_friend_enter_code)
    Button inviteFriendEnterCode;

    /**
     * The current user's own invite code, shown on screen, copied to the clipboard and inserted
     * into the share text.
     */
    private String code;
    private ListInviteFriendAdapter adapter;
    /**
     * Code of the friend who referred this user, if one was entered; null or empty means none, and
     * it is forwarded to the enter-code screen as is.
     */
    String sreferer;
    private UserManager userManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = VPNApplication.getInstance().getUserManager();
        code = userManager.getUserDetail().getScode();

        setContentView(R.layout.activity_invite_friend);
        // Fills the @BindView fields and wires the @OnClick handler; every view access below would
        // hit null fields if it ran before this call.
        ButterKnife.bind(this);

        ActionBar ab = getSupportActionBar();
        // Enables the up arrow, whose android.R.id.home item is handled in onOptionsItemSelected.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.drawer_free_vip);

        inviteFriendCode.setText(code);
        sreferer = userManager.getUserDetail().getSreferer();
        // When a referer code exists, the button shows it through button_exist_friend_code instead
        // of its default label, with all-caps turned off so the code keeps its case.
        if (sreferer != null && !sreferer.isEmpty()) {
            inviteFriendEnterCode.setAllCaps(false);
            inviteFriendEnterCode.setText(getString(R.string.button_exist_friend_code, sreferer));
        }

        adapter = new ListInviteFriendAdapter();
        // setData(null) installs an empty list without notifying, so getItemCount is 0 before any
        // response arrives.
        adapter.setData(null);
        inviteFriendListInvited.setEmptyView(inviteFriendListInvitedNull);
        inviteFriendListInvited.setAdapter(adapter);

        // The request is sent last, after the adapter is attached, so requestSuccess finds a
        // non-null adapter; the tag "list_referer" is passed back to each callback.
        RequestStringGet request = RequestStringGet.newRequest(new RequestLink(Links.getLinkReferer())
                .buildEncrypt(), false, "list_referer", this);
        request.request();
    }

    @Override
    public void requestStart(String tag) {
        // Only the spinner is visible while the referer list loads.
        inviteFriendListInvitedLoading.setVisibility(View.VISIBLE);
        inviteFriendListInvited.setVisibility(View.GONE);
        inviteFriendListInvitedNull.setVisibility(View.GONE);
    }

    @Override
    public void requestSuccess(String tag, String response) {
        // Both outcomes start by hiding the spinner and the list and showing the empty text.
        inviteFriendListInvitedLoading.setVisibility(View.GONE);
        inviteFriendListInvited.setVisibility(View.GONE);
        inviteFriendListInvitedNull.setVisibility(View.VISIBLE);

        RefererObject resultObject = new Gson().fromJson(response, RefererObject.class);
        List<RefererDetail> list = null;
        // A null parse result or missing or empty data throws inside the try; the error is
        // reported, list stays null, and setData turns that into an empty list.
        try {
            list = resultObject.getData().get(0).getData();
        } catch (Exception e) {
            AppTracker.error(this, e);
        }
        adapter.setData(list);
    }

    @Override
    public void requestFail(String tag, VolleyError error) {
        inviteFriendListInvitedLoading.setVisibility(View.GONE);
        inviteFriendListInvited.setVisibility(View.GONE);
        inviteFriendListInvitedNull.setVisibility(View.VISIBLE);
        // On failure the empty text is replaced with the no-connection message; the adapter keeps
        // whatever list it already holds.
        inviteFriendListInvitedNull.setText(R.string.network_no_connection);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes this screen; super is still called afterwards because the case breaks
            // instead of returning.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.invite_friend_send_code, R.id.invite_friend_code_layout, R.id.invite_friend_enter_code, R.id.invite_friend_how_invites_work})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.invite_friend_send_code:
                sendCodeToFriend();
                break;
            case R.id.invite_friend_code_layout:
                // Clicking anywhere on the code's layout copies it, not just the text view itself.
                copyToClipboard(code);
                break;
            case R.id.invite_friend_enter_code:
                goToEnterFriendCode();
                break;
            // This view has no field; it is bound only for its click.
            case R.id.invite_friend_how_invites_work:
                Intent intent = new Intent(this, HowInvitesWork.class);
                startActivity(intent);
                break;
        }
    }

    private void goToEnterFriendCode() {
        Intent intent = new Intent(this, PaymentActivity.class);
        // The action tells PaymentActivity to open its enter-code dialog, and the extra carries
        // the existing referer code, which may be null or empty.
        intent.setAction("show_dialog_enter_code");
        intent.putExtra("tag_sale_code", sreferer);
        startActivity(intent);
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, R.string.invite_friend_code_copy, Toast.LENGTH_SHORT).show();
    }

    private void sendCodeToFriend() {
        // A Google Play details link for this app's own package id, so the shared text points to
        // whichever build sends it.
        String linkDeepLink = "http://play.google.com/store/apps/details?id=" + getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The code and the link fill the template's format arguments in that order.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_friend_template_invite, code, linkDeepLink));
        sendIntent.setType("text/plain");
        // No chooser is forced; the system resolves which app receives the plain text.
        startActivity(sendIntent);
    }
}
