/*
 * Shows the forum's boards in a pull-to-refresh list and offers a drop-down popup listing the same
 * boards. The board list is fetched from the server with a POST request, and the JSON reply is
 * parsed into a response object. On a successful reply, the boards are copied into one shared list
 * that backs both adapters, so one refresh updates the main list and the popup together. Tapping a
 * board in the main list opens its post list, and tapping one in the popup opens the editor for
 * writing a post to that board.
 */
package com.welmerex.gxmoblie.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.activity.BbsListActivity;
import com.welmerex.gxmoblie.activity.WriteBbsActivity;
import com.welmerex.gxmoblie.adapter.BbsPlateAdapter;
import com.welmerex.gxmoblie.adapter.BbsPlateListAdapter;
import com.welmerex.gxmoblie.bean.PlateBean;
import com.welmerex.gxmoblie.request.PlateGetRequest;
import com.welmerex.gxmoblie.response.PlateGetResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Fragment that holds the board list and the popup, and handles clicks on the popup toggle icon.
 */
public class BbsFragment extends Fragment implements View.OnClickListener
{
    private View rootView;
    private ImageView mPop;
    private PopupWindow mPopupWindow;

    private BbsPlateAdapter bAdapter;
    private BbsPlateListAdapter plateListAdapter;
    private SwipeRefreshLayout sRefreshLayout;
    private ListView mlist;

    /**
     * Board list shared by both adapters and both item-click handlers, so list positions index
     * straight into it; it is only ever refilled in place, never replaced.
     */
    private ArrayList<PlateBean> pbs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The view is inflated and wired only once and then reused, so the loaded boards survive
        // the fragment's view being recreated.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_bbs_view, null);
            // Must run before initView, because initView attaches the adapters this creates.
            initData();
            initView(rootView);
            getPlate();
        }

        // A reused view may still be attached to its previous container, and it has to be detached
        // before it is returned for the new one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
        {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initData()
    {
        pbs = new ArrayList<PlateBean>();
        bAdapter = new BbsPlateAdapter(getActivity(), pbs);
        plateListAdapter = new BbsPlateListAdapter(getActivity(), pbs);
    }

    private void initView(View view)
    {
        mPop = (ImageView) view.findViewById(R.id.pop_img);
        sRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_refresh);
        sRefreshLayout.setColorScheme(R.color.greenyellow,
                R.color.lightsteelblue, R.color.paleturquoise,
                R.color.powderblue);
        sRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {

            @Override
            public void onRefresh()
            {
                // Pull-to-refresh simply refetches the boards, and the response handler turns the
                // spinner off.
                getPlate();
            }
        });
        mlist = (ListView) view.findViewById(R.id.list_view);
        mlist.setAdapter(plateListAdapter);
        mlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // This position indexes straight into pbs because the list is backed by an adapter
                // over that same list.
                PlateBean plateBean = pbs.get(position);
                Intent intent = new Intent(getActivity(), BbsListActivity.class);
                // The board is passed to the next screen under the key "pb", and the write-post
                // handler below uses the same key.
                intent.putExtra("pb", plateBean);
                startActivity(intent);
            }
        });
        mPop.setOnClickListener(this);
        getPopupWindow();
        getPlate();
    }

    /**
     * Builds the drop-down once, listing boards through bAdapter, which shares pbs with the main
     * list.
     */
    public void getPopupWindow()
    {
        View popView = LayoutInflater.from(getActivity()).inflate(
                R.layout.pop_bbs_view, null);
        ListView mPop = (ListView) popView.findViewById(R.id.pop_list);
        mPop.setAdapter(bAdapter);
        mPop.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                PlateBean pb = pbs.get(position);
                Intent intent = new Intent(getActivity(), WriteBbsActivity.class);
                intent.putExtra("pb", pb);
                startActivity(intent);
            }
        });

        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is needed for the outside-touch setting below to dismiss the popup, and a
        // focusable popup also takes the back key.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.pop_img:
            // The icon toggles the popup, opening it below the icon or closing it if it is already
            // showing.
            if (mPopupWindow != null)
            {
                if (mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
                else
                    mPopupWindow.showAsDropDown(mPop);
            }

            break;

        default:
            break;
        }
    }

    /**
     * The handler is created with the fragment and shared by every request, so its callbacks use
     * sRefreshLayout, which initView sets before any request is sent.
     */
    ResponseHandlerInterface ri = new BaseJsonHttpResponseHandler<PlateGetResponse>()
    {

        @Override
        public void onFailure(int statusCode, Header[] headers,
                Throwable throwable, String rawJsonData,
                PlateGetResponse errorResponse)
        {
            // On failure, only the spinner is stopped and the boards already shown stay as they
            // were.
            sRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                String rawJsonResponse, PlateGetResponse response)
        {
            sRefreshLayout.setRefreshing(false);
            if (response != null
                    && response.getCode().equalsIgnoreCase(Contants.RESULT_OK))
            {
                // A null or empty board list leaves the current boards in place instead of
                // clearing the screen.
                if (response.getPlate_list() != null
                        && response.getPlate_list().size() > 0)
                {
                    // The list is cleared and refilled in place so that both adapters keep the
                    // same list object, and then both are told to redraw.
                    pbs.clear();
                    pbs.addAll(response.getPlate_list());
                    bAdapter.notifyDataSetChanged();
                    plateListAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected PlateGetResponse parseResponse(String responseBody,
                boolean isFailure) throws Throwable
        {
            // Reads the first JSON value in the body as a PlateGetResponse, and this runs for
            // failed replies as well.
            return new ObjectMapper().readValues(
                    new JsonFactory().createParser(responseBody),
                    PlateGetResponse.class).next();
        }
    };

    private void getPlate()
    {
        PlateGetRequest pr = new PlateGetRequest();
        pr.put("limit", "0");
        // Sends the request's parameters to the shared client, and the result comes back through
        // ri.
        GxMoblieClient.getIntance(getActivity()).post(pr.getRp(), ri);
    }
}
