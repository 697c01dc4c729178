/*
 * Shows one forum post with its replies, and lets the user reply to the post, add a message under
 * a reply, bookmark or unbookmark the post, and open its attachments. On start, the post carried
 * in the intent drives three requests: bookmark state, post detail (which fills the list header
 * and attachment rows), and the first page of replies, which fills a list shared with the
 * expandable adapter. Further pages are loaded through a footer view, using the marker minT kept
 * from the previous reply response. One onClick routes toolbar, dialog and attachment clicks;
 * isReplyMessage, replyId and messageCreator are set before the comment dialog opens and decide
 * what its OK button sends. Write requests finish in PostDetail, whose type tag picks how the
 * bookmark icon changes or whether replies reload; a timeout code sends the user to the login
 * screen.
 */
package com.welmerex.gxmoblie.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.adapter.BbsDetailAdapter;
import com.welmerex.gxmoblie.application.MyApplication;
import com.welmerex.gxmoblie.bean.BbsListBean;
import com.welmerex.gxmoblie.bean.Postannex;
import com.welmerex.gxmoblie.bean.ReplyBean;
import com.welmerex.gxmoblie.bean.ReplyMessage;
import com.welmerex.gxmoblie.request.BbsDetailRequest;
import com.welmerex.gxmoblie.request.BbsListReplyRequest;
import com.welmerex.gxmoblie.request.PostCollectionAddRequest;
import com.welmerex.gxmoblie.request.PostCollectionDeleteRequest;
import com.welmerex.gxmoblie.request.PostCollectionDetailRequest;
import com.welmerex.gxmoblie.request.ReplyAddRequest;
import com.welmerex.gxmoblie.request.ReplyMessageAddRequest;
import com.welmerex.gxmoblie.response.BbsDetailResponse;
import com.welmerex.gxmoblie.response.BbsReplyResponse;
import com.welmerex.gxmoblie.response.Bbs_Response;
import com.welmerex.gxmoblie.utils.CacheUtil;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.Utils;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Views register this activity with setOnClickListener(this), so the superclass chain implements
 * View.OnClickListener and every such click lands in the onClick below.
 */
public class BbsDetailActivity extends MainViewActivity {

    private ImageView mBack;
    private ImageView mHuiFu;
    private ImageView mShouc;
    private ExpandableListView mList;
    private View mHeadView;
    private RelativeLayout footview;
    private TextView btnmore;
    private ProgressBar mPb;
    private SwipeRefreshLayout srLayout;

    private TextView mTitle;
    private TextView mCount;
    private TextView mreply;
    private TextView mTime;
    private WebView webView;
    private BbsListBean bbsBean;
    private BbsDetailAdapter adapter;
    private Dialog dialog;
    private EditText comEdt;

    /**
     * Bookmark record id, filled by the detail or add responses and sent when the bookmark is
     * removed.
     */
    private String favId; //收藏id
    private LinearLayout mfujian;
    /**
     * Marker taken from the last reply response's min value and passed as the argument of the next
     * page request.
     */
    private long minT = 0;
    /**
     * Reply list shared by reference with the adapter; it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ReplyBean> rbs;
    /**
     * Decides whether the bookmark button sends a delete or an add request.
     */
    private boolean isFav = false;
    /**
     * True when the comment dialog was opened from a reply or message row, so OK sends a nested
     * message instead of a new reply.
     */
    private boolean isReplyMessage = false;

    private String replyId;
    private String messageCreator;


    @Override
    public void setMyContentView() {
        // The bbs extra must be present; every request below reads its post id, and a missing
        // extra would fail at the first getPostId call.
        setContentView(R.layout.activity_bbs_detail_view);
        bbsBean = (BbsListBean) getIntent().getSerializableExtra("bbs");
        // The header and footer views are built first and the adapter second, because initView
        // attaches the header and adapter and isFirst attaches the footer.
        initHeaderView();
        initFootview();
        initData();
        initView();
        // The three requests run in parallel; isFirst then shows the footer spinner until the
        // first reply page answers.
        postcollectiondetail(bbsBean.getPostId());
        getDetail();
        getData("0");
        isFirst();
    }

    private void initHeaderView() {
        // Inflated without a parent because it becomes a list header rather than part of the
        // activity layout.
        mHeadView = getLayoutInflater().inflate(R.layout.bbs_detail_header, null);

        mTitle = (TextView) mHeadView.findViewById(R.id.header_title);
        mCount = (TextView) mHeadView.findViewById(R.id.count_txt);
        mreply = (TextView) mHeadView.findViewById(R.id.replay);
        mTime = (TextView) mHeadView.findViewById(R.id.time);
        webView = (WebView) mHeadView.findViewById(R.id.webview);
        mfujian = (LinearLayout) mHeadView.findViewById(R.id.fujian);

    }

    /**
     * Adds one unlinked caption row followed by one underlined row per attachment; with two
     * attachments the container gains three rows.
     */
    private void getFujian(ArrayList<Postannex> postannex_list) {
        int num = postannex_list.size();
        View view1 = getLayoutInflater().inflate(R.layout.item_fujian_view, null);
        TextView mx = (TextView) view1.findViewById(R.id.pox);
        mx.setText(R.string.fujian);
        mfujian.addView(view1);
        for (int i = 0; i < num; i++) {
            Postannex px = postannex_list.get(i);
            View view = getLayoutInflater().inflate(R.layout.item_fujian_view, null);
            mx = (TextView) view.findViewById(R.id.pox);
            mx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mx.setText(px.getAnnexSaveName());
            // The attachment travels in the tag so onClick can recover it under the pox id and
            // pass it to getFile.
            mx.setTag(px);
            mx.setOnClickListener(this);
            mfujian.addView(view);
        }


    }

    private void initData() {
        // The list must exist before the adapter is built, because the adapter is given this same
        // instance.
        rbs = new ArrayList<ReplyBean>();
        adapter = new BbsDetailAdapter(this, rbs);
    }


    private void initView() {
        mBack = (ImageView) findViewById(R.id.back_img);
        mHuiFu = (ImageView) findViewById(R.id.huifu_img);
        mShouc = (ImageView) findViewById(R.id.shouchang_img);
        TextView mTitle = (TextView) findViewById(R.id.title_txt);
        mTitle.setText(R.string.xiangqing);
        mBack.setOnClickListener(this);
        mHuiFu.setOnClickListener(this);
        mShouc.setOnClickListener(this);
        srLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);

        mList = (ExpandableListView) findViewById(R.id.list_view);
        // The header is added before setAdapter, which older ListView versions require.
        mList.addHeaderView(mHeadView);
        mList.setAdapter(adapter);
        // Clicking a reply row targets that reply and its author, then opens the comment dialog in
        // message mode.
        mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                ReplyBean replyBean = rbs.get(groupPosition);
                replyId = replyBean.getReplyId();
                messageCreator = replyBean.getCreator();
                isReplyMessage = true;
                getDialog();

                // Returning true consumes the click, so the group does not collapse; groups are
                // expanded each time replies load.
                return true;
            }
        });

        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The reply id comes from the parent group, while the addressee is the creator of
                // the tapped child message.
                ReplyBean replyBean = rbs.get(groupPosition);
                ReplyMessage replyMessage = (ReplyMessage) adapter.getChild(groupPosition, childPosition);

                replyId = replyBean.getReplyId();
                messageCreator = replyMessage.getCreator();
                isReplyMessage = true;

                getDialog();

                return true;
            }
        });


        srLayout.setColorScheme(R.color.greenyellow, R.color.lightsteelblue, R.color.paleturquoise, R.color.powderblue);
        srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reloads only the first reply page and replaces the list; the
                // post header is not fetched again.
                getData("0");

            }
        });
    }

    private void getDetail() {
        BbsDetailRequest dr = new BbsDetailRequest();

        // Only the post id is sent; the response fills the header views through the detail handler
        // below.
        dr.put("postId", bbsBean.getPostId());

        GxMoblieClient.getIntance(this).post(dr.getRp(), detail);


    }

    /**
     * Handles the post detail reply; nothing is shown when the code is not RESULT_OK or the body
     * does not parse.
     */
    ResponseHandlerInterface detail = new BaseJsonHttpResponseHandler<BbsDetailResponse>() {
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BbsDetailResponse response) {

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, BbsDetailResponse response) {
            if (response != null) {
                if (response.getCode().equals(Contants.RESULT_OK)) {
                    mTitle.setText(response.getPostTitle());
                    // The detail_count format receives the click count first and the reply count
                    // second, in that order.
                    mCount.setText(String.format(getString(R.string.detail_count), response.getClickCount(), response.getReplyCount()));
                    mreply.setText(String.format(getString(R.string.lou_zhu), response.getCreatorName()));
                    mTime.setText(String.format(getString(R.string.lou_time), response.getCreateTimeString()));

                    // The base URL lets relative image paths inside the post HTML resolve against
                    // the server image path.
                    webView.loadDataWithBaseURL(Utils.getServer() + Contants.SERVIER_IMG, response.getPostText(), "text/html", "UTF-8", null);

                    // Attachment rows are added only for a non-empty list, so a post without
                    // attachments gets no caption row either.
                    if (response.getPostannex_list() != null && response.getPostannex_list().size() > 0) {
                        getFujian(response.getPostannex_list());
                    }

                }

            }
        }

        @Override
        protected BbsDetailResponse parseResponse(String responseString, boolean isFailure) throws Throwable {

            // Parses the first JSON value of the body into the response type; the same parse runs
            // for failed requests.
            return new ObjectMapper().readValues(new JsonFactory().createParser(responseString), BbsDetailResponse.class).next();
        }
    };


    @Override
    public void onClick(View v) {
        // Handles toolbar buttons, the dialog's cancel and OK buttons, and attachment rows, all of
        // which register this activity.
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.huifu_img:

                // The toolbar reply button clears message mode so OK posts a top-level reply to
                // the post.
                isReplyMessage = false;

                getDialog();

                break;
            case R.id.shouchang_img:

                // The bookmark state comes from the asynchronous detail check; until that answers,
                // isFav is false and a tap sends an add.
                if (isFav) {
                    postcollectiondelete(favId);
                } else {
                    postcollectionadd(bbsBean.getPostId());
                }

                break;
            case R.id.cancel:
                if (dialog != null && dialog.isShowing()) {
                    Utils.setInputMethodClose(BbsDetailActivity.this);
                    dialog.cancel();
                }
                break;
            case R.id.ok:
                // Reads the edit text of the most recently built dialog, since getDialog replaces
                // comEdt each time it runs.
                String ctr = comEdt.getText().toString();
                if (ctr.length() > 0) {

                    if (isReplyMessage) {
                        // replyId and messageCreator are the values stored by the last group or
                        // child click.
                        postreplyMessage(ctr, replyId, messageCreator);
                    } else {
                        postreply(ctr, bbsBean.getPostId());
                    }


                    // The dialog closes right after the request is sent; the result toast and
                    // reply reload come later from PostDetail.
                    if (dialog != null && dialog.isShowing()) {
                        Utils.setInputMethodClose(BbsDetailActivity.this);
                        dialog.cancel();
                    }
                } else {
                    // Empty text sends nothing and keeps the dialog open so the user can type.
                    ToastUtil.showToast(R.string.comment_error,
                            BbsDetailActivity.this);

                }

                break;
            case R.id.pox:
                // The tag was set in getFujian, so only attachment rows reach this case.
                Postannex px = (Postannex) v.getTag();
                getFile(px);
            default:
                break;
        }


    }


    /**
     * Builds a new comment dialog on every call and replaces the dialog and comEdt fields, so the
     * buttons always act on the dialog now shown.
     */
    public void getDialog() {
        dialog = new Dialog(this, R.style.mydialog);
        View view = LayoutInflater.from(BbsDetailActivity.this).inflate(
                R.layout.comment_add, null);
        Button mCancel = (Button) view.findViewById(R.id.cancel);
        TextView mOk = (TextView) view.findViewById(R.id.ok);
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);
        comEdt = (EditText) view.findViewById(R.id.comment_edt);
        dialog.setContentView(view);
        // 弹出键盘
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Toggles the soft keyboard when the dialog appears so the user can type at once.
                InputMethodManager imm = (InputMethodManager) BbsDetailActivity.this
                        .getSystemService(INPUT_METHOD_SERVICE);
                // 强制显示键盘
                imm.toggleSoftInput(0, 0);

            }
        });
        // 关闭键盘
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling by back or outside touch also hides the keyboard, as the cancel
                // button does.
                Utils.setInputMethodClose(BbsDetailActivity.this);

            }
        });

        // Window placement and width are set after show, once the dialog window is in use.
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        WindowManager.LayoutParams params = dialogWindow.getAttributes();

        // Stretches the dialog to the full screen width in pixels; it sits at the bottom because
        // of the gravity above.
        params.width = getResources().getDisplayMetrics().widthPixels;

        dialogWindow.setAttributes(params);
    }

    /**
     * Requests one page of replies; the argument "0" means a first page that replaces the list,
     * any other value a further page that is appended.
     */
    private void getData(String since) {
        BbsListReplyRequest br = new BbsListReplyRequest();

        // since is always sent as "0"; a non-"0" argument is sent as max instead, for example
        // getData("1520") sends since=0 and max=1520.
        br.put("since", "0");
        if (!"0".equals(since)) {
            br.put("max", since);
        }

        br.put("postId", bbsBean.getPostId());

        // The page size sent here is the same constant that decides whether the footer appears
        // after the first page.
        br.put("limit", String.valueOf(Contants.NUMBER_OF_MAX_PAGE));


        // Each request gets its own handler holding its argument, so its response knows whether to
        // replace or append.
        Contentlist cl = new Contentlist(since);
        GxMoblieClient.getIntance(this).post(br.getRp(), cl);


    }

    /**
     * Applies one page of replies to the shared list and decides whether the load-more footer
     * stays.
     */
    class Contentlist extends BaseJsonHttpResponseHandler<BbsReplyResponse> {
        private String since;

        public Contentlist(String since) {
            this.since = since;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, String responseString,
                              BbsReplyResponse response) {
            // Any failure removes the footer, until a first page with more replies brings it back.
            if ("0".equals(since)) {
                srLayout.setRefreshing(false);
            }
            hasfooter(false);
            ToastUtil.showToast(R.string.net_error_msg, BbsDetailActivity.this);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString, BbsReplyResponse response) {

            // Only a first-page request can come from a pull to refresh, so only it stops the
            // refresh spinner.
            if ("0".equals(since)) {
                srLayout.setRefreshing(false);
            }
            if (response != null) {

                if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {


                    // The min value is stored before the list changes, so the next footer click
                    // asks for the page after this one.
                    minT = response.getMin();


                    // Further pages are appended to the replies already shown.
                    if (!"0".equals(since)) {
                        rbs.addAll(response.getPostreply_list());
                        adapter.notifyDataSetChanged();
                        // Every group is expanded after each change so nested messages are visible
                        // without tapping.
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            mList.expandGroup(i);
                        }
                        // With 20 replies shown and a total of 25 the footer stays; once 25 are
                        // shown it is removed.
                        if (rbs.size() >= response.getTotal()) {
                            hasfooter(false);
                        } else {
                            hasfooter(true);
                        }

                    } else {
                        // A first page without a reply list leaves the current list and the footer
                        // as they are.
                        if (response.getPostreply_list() != null) {
                            rbs.clear();
                            rbs.addAll(response.getPostreply_list());
                            adapter.notifyDataSetChanged();

                            for (int i = 0; i < adapter.getGroupCount(); i++) {
                                mList.expandGroup(i);
                            }
                            // The first page compares the total with the page size: if the page
                            // size were 10, a total of 12 keeps the footer and a total of 7
                            // removes it.
                            if (response.getTotal() >= Contants.NUMBER_OF_MAX_PAGE) {
                                hasfooter(true);
                            } else {
                                hasfooter(false);
                            }
                        }
                    }
                } else if (response.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)) {

                    // An expired session opens the login screen in a new task and closes this
                    // screen.
                    ToastUtil.showToast(R.string.out_time_login,
                            BbsDetailActivity.this);
                    Intent intent = new Intent(BbsDetailActivity.this,
                            LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // Any other code shows the server's own message text.
                    ToastUtil.showToast(response.getMessage(),
                            BbsDetailActivity.this);

                }
            } else {
                ToastUtil.showToast(R.string.net_error_msg, BbsDetailActivity.this);
            }

        }

        @Override
        protected BbsReplyResponse parseResponse(String responseString,
                                                 boolean isFailure) throws Throwable {

            return new ObjectMapper().readValues(
                    new JsonFactory().createParser(responseString),
                    BbsReplyResponse.class).next();
        }

    }


    private void initFootview() {

        // Inflated once and kept in the field, so hasfooter can detach and reattach this same
        // view.
        footview = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.list_footer_view, null);

        btnmore = (TextView) footview.findViewById(R.id.btn_foot_more);
        mPb = (ProgressBar) footview.findViewById(R.id.footprogress);
        // The whole footer row is clickable, not only the text inside it.
        footview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Swaps the text for the spinner until the page handler resets both through
                // hasfooter.
                btnmore.setVisibility(View.GONE);
                mPb.setVisibility(View.VISIBLE);

                // Asks for the page after the last one received, keyed by the stored minT.
                getData(String.valueOf(minT));

            }

        });
    }

    /**
     * Attaches the footer in its loading state while the first reply page is pending.
     */
    private void isFirst() {
        mList.addFooterView(footview);
        btnmore.setVisibility(View.GONE);
        mPb.setVisibility(View.VISIBLE);
    }

    /**
     * Passing false detaches the footer from the list; passing true puts it back if it was.
     */
    private void hasfooter(boolean ishasmore) {
        if (ishasmore) {
            // Counting footers avoids adding the same view twice when more pages remain after a
            // later page.
            if (mList.getFooterViewsCount() == 0) {
                mList.addFooterView(footview);
            }
            btnmore.setVisibility(View.VISIBLE);
            mPb.setVisibility(View.GONE);
        } else {
            // Both branches restore the text and hide the spinner, so a loading state never
            // outlives its response.
            btnmore.setVisibility(View.VISIBLE);
            mPb.setVisibility(View.GONE);
            mList.removeFooterView(footview);
        }
    }


    /**
     * Asks whether the post is already bookmarked; the answer sets isFav, favId and the icon.
     */
    public void postcollectiondetail(String id) {
        PostCollectionDetailRequest dd = new PostCollectionDetailRequest();
        dd.put("postId", id);
        PostDetail detail = new PostDetail("detail");
        GxMoblieClient.getIntance(this).post(dd.getRp(), detail);
    }

    /**
     * The stored bookmark id is sent, not the post id; the "detele" tag must match the string
     * compared in PostDetail.
     */
    public void postcollectiondelete(String id) {
        onLoading("");
        PostCollectionDeleteRequest pr = new PostCollectionDeleteRequest();
        pr.put("deletePostCollectionIds", id);
        PostDetail detail = new PostDetail("detele");
        GxMoblieClient.getIntance(this).post(pr.getRp(), detail);
    }

    /**
     * Posts a top-level reply; on success PostDetail reloads the first reply page.
     */
    public void postreply(String text, String id) {
        onLoading("");
        ReplyAddRequest rr = new ReplyAddRequest();
        rr.put("replyText", text);
        rr.put("postId", id);
        PostDetail detail = new PostDetail("reply");
        GxMoblieClient.getIntance(this).post(rr.getRp(), detail);
    }

    /**
     * Sends a message under one reply addressed to messageCreator; it shares the "reply" tag, so
     * success also reloads the first page.
     */
    public void postreplyMessage(String text, String id, String messageCreator) {
        onLoading("");
        ReplyMessageAddRequest rr = new ReplyMessageAddRequest();
        rr.put("messageText", text);
        rr.put("replyId", id);
        rr.put("messageCreator", messageCreator);


        PostDetail detail = new PostDetail("reply");
        GxMoblieClient.getIntance(this).post(rr.getRp(), detail);
    }

    /**
     * Bookmarks the post; the response supplies the new bookmark id that a later delete sends.
     */
    public void postcollectionadd(String id) {
        onLoading("");
        PostCollectionAddRequest pr = new PostCollectionAddRequest();
        pr.put("postId", id);
        PostDetail detail = new PostDetail("add");
        GxMoblieClient.getIntance(this).post(pr.getRp(), detail);
    }


    /**
     * Opens an attachment from the cache directory, downloading it there first when it is missing.
     */
    private void getFile(final Postannex annex) {
        onLoading("");
        File dir = CacheUtil.getCacheDirectory(this, "fujian");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The saved name from the server becomes the file name inside the cache directory.
        final File file = new File(dir + "/"
                + annex.getAnnexSaveName());
        // A name whose canonical path falls outside the cache directory ends the method with only
        // the loading dialog dismissed.
        if (!isInsideDir(dir, file)) {
            dismissDialog();
            return;
        }
        // An existing file counts as downloaded and is opened without a network request.
        if (file.exists()) {
            dismissDialog();
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);// 设置Action属性调用系统现有的应用
            // The MIME type comes from the file, so the system picks a viewer app for that kind of
            // file.
            String type = Utils.getMIMEType(file);
            // 设置intent的data和type属性
            intent.setDataAndType(Uri.fromFile(file), type);
            startActivity(intent);
        } else {
            // A separate client downloads the attachment straight into the target file.
            AsyncHttpClient client = new AsyncHttpClient();
            ResponseHandlerInterface filer = new FileAsyncHttpResponseHandler(
                    file) {

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, File response) {
                    dismissDialog();
                    // A partial file is deleted after a failed download; otherwise the exists
                    // check above would treat it as complete next time.
                    if (response.exists()) {
                        response.delete();
                    }

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      File response) {

                    dismissDialog();
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);// 设置Action属性调用系统现有的应用
                    String type = Utils.getMIMEType(response);
                    // 设置intent的data和type属性
                    intent.setDataAndType(Uri.fromFile(response), type);
                    startActivity(intent);

                }
            };
            // The download URL is built from the attachment id, not from the saved name.
            client.get(this, Utils.getAnexId(annex.getAnnexId()), filer);
        }
    }

    /**
     * Compares canonical paths: with dir /c/fujian, a file resolving to /c/fujian/a.pdf passes,
     * while /c/a.pdf or /c/fujian2/a.pdf fail, because the base gets a trailing separator before
     * the prefix test.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }

    /**
     * Handles every write and bookmark-state request; the type string given at construction picks
     * which branch of onSuccess runs.
     */
    class PostDetail extends
            BaseJsonHttpResponseHandler<Bbs_Response> {
        private String type;

        public PostDetail(String type) {
            this.type = type;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, String responseString,
                              Bbs_Response response) {
            // Both outcomes dismiss the loading dialog first, whether or not the request had shown
            // one.
            dismissDialog();
            ToastUtil.showToast(R.string.net_error_msg, BbsDetailActivity.this);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString, Bbs_Response response) {
            dismissDialog();

            if (response != null) {
                if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
                    if (type.equals("detail")) {
                        // A null bookmark id means the post is not bookmarked, so the plain icon
                        // is shown.
                        if (response.getPostCollectionId() == null) {

                            isFav = false;
                            mShouc.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.bar_shouchang));
                        } else {
                            favId = response.getPostCollectionId();

                            isFav = true;
                            mShouc.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.bar_shouchangd));
                        }

                    } else if (type.equals("detele")) {

                        // favId keeps the deleted id, but isFav is false, so the next tap sends an
                        // add.
                        isFav = false;
                        ToastUtil.showToast(R.string.shouc_delete,
                                BbsDetailActivity.this);
                        mShouc.setImageDrawable(getResources().getDrawable(
                                R.drawable.bar_shouchang));
                    } else if (type.equals("add")) {
                        // The new id is kept so the next tap can delete this bookmark.
                        favId = response.getPostCollectionId();
                        isFav = true;
                        ToastUtil.showToast(R.string.shouc_add,
                                BbsDetailActivity.this);
                        mShouc.setImageDrawable(getResources().getDrawable(
                                R.drawable.bar_shouchangd));
                    } else if (type.equals("reply")) {

                        ToastUtil.showToast(R.string.reply_ok,
                                BbsDetailActivity.this);
                        // Reloading the first page shows the new reply or message and resets
                        // paging.
                        getData("0");
                    }
                } else if (response.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)) {
                    ToastUtil.showToast(R.string.out_time_login,
                            BbsDetailActivity.this);
                    // Unlike the reply list handler, a timeout here also closes every open
                    // activity but one before opening login.
                    MyApplication application = (MyApplication) getApplication();
                    application.getActivityManager().popAllActivityExceptOne();
                    Intent intent = new Intent(BbsDetailActivity.this,
                            LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showToast(response.getMessage(),
                            BbsDetailActivity.this);

                }

            } else {
                ToastUtil.showToast(R.string.net_error_msg, BbsDetailActivity.this);
            }

        }

        @Override
        protected Bbs_Response parseResponse(String responseString,
                                             boolean isFailure) throws Throwable {
            Log.e("---", responseString);
            // Reads the first JSON value of the body; the raw body is written to the error log
            // just before.
            return new ObjectMapper().readValues(
                    new JsonFactory().createParser(responseString),
                    Bbs_Response.class).next();
        }
    }
}
