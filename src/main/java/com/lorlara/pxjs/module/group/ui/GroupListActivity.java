/*
 * Shows a paged list of group goods with a banner as the list header. initData builds the adapter,
 * wires load-more to getGroup(false) and asks for the first page with getGroup(true);
 * initViewModel observes the view model's LiveData and either replaces or appends the goods,
 * updates the load-more footer and refills the banner. Banner taps look up the tapped entry in the
 * latest LiveData value. The banner field is assigned only by createHeaderView, which initData
 * calls, and fillData relies on it being set.
 */
package com.lorlara.pxjs.module.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lorlara.lib.base.ViewModelActivity;
import com.lorlara.lib.http.HttpResponse;
import com.lorlara.lib.http.HttpResponseStatus;
import com.lorlara.pxjs.R;
import com.lorlara.pxjs.module.group.adapter.GroupListAdapter;
import com.lorlara.pxjs.module.group.entity.GroupList;
import com.lorlara.pxjs.module.group.entity.GroupListResponse;
import com.lorlara.pxjs.module.group.vm.GroupListViewModel;
import com.lorlara.pxjs.module.home.adapter.HomeBannerAdapter;
import com.lorlara.pxjs.module.home.entity.BannerEntity;
import com.lorlara.pxjs.utils.ActionUtilsKt;
import com.youth.banner.Banner;

public class GroupListActivity extends ViewModelActivity<GroupListViewModel> {

    public static void startActivity(Activity activity){
        activity.startActivity(new Intent(activity,GroupListActivity.class));
    }

    /**
     * Assigned in createHeaderView and restarted with new data by fillData after each successful
     * response.
     */
    private Banner<BannerEntity, HomeBannerAdapter> banner;
    private GroupListAdapter mAdapter;
    private RecyclerView recycler_view;
    @Override
    public GroupListViewModel setViewModel() {
        // The factory gives the view model the Application, and a provider scoped to this activity
        // returns the same instance across configuration changes.
        ViewModelProvider.AndroidViewModelFactory factory =
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication());
        return new ViewModelProvider(this, factory).get(GroupListViewModel.class);
    }

    @Override
    public View statusTitleBar() {
        return findViewById(R.id.title_bar);
    }

    @Override
    public void initUI() {
        recycler_view=findViewById(R.id.recycler_view);
    }

    @Override
    public void initData() {
        mAdapter = new GroupListAdapter();
        // Load-more requests pass false, unlike the first request at the end of this method, which
        // passes true.
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(() -> viewModel.getGroup(false));
        mAdapter.setHeaderView(createHeaderView());
        recycler_view.setAdapter(mAdapter);
        mAdapter.setEmptyView(R.layout.layout_empty_data);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GroupDetailActivity.Companion.normalProduct(GroupListActivity.this,mAdapter.getItem(position).getId());
            }
        });
        // Initial request; its result arrives through the LiveData observed in initViewModel.
        viewModel.getGroup(true);

    }

    @Override
    public void initViewModel() {
        viewModel.getGroupListLiveData().observe(this, new Observer<HttpResponse<GroupListResponse>>() {
            @Override
            public void onChanged(HttpResponse<GroupListResponse> response) {
                handlerResponseStatus(response.getStatus(), response.getStatusTip(), false);
                if (response.getStatus() == HttpResponseStatus.Status.SUCCESS) {
                    GroupListResponse listResponse = response.getResponse();
                    // Responses flagged as load-more append to the list, while any other success
                    // replaces it, so a first load or refresh drops the earlier pages.
                    if (listResponse.getLoadMore()) {
                        mAdapter.addData(listResponse.getData().getGoods());
                    } else {
                        mAdapter.setNewData(listResponse.getData().getGoods());
                    }
                    // hasMore true re-arms the footer so scrolling down asks for the next page;
                    // false shows the end state and stops further load-more calls.
                    if(listResponse.getHasMore()){
                        mAdapter.getLoadMoreModule().loadMoreComplete();
                    }else{
                        mAdapter.getLoadMoreModule().loadMoreEnd();
                    }
                    fillData(listResponse);
                } else if (response.getStatus() == HttpResponseStatus.Status.FAILURE && mAdapter.getLoadMoreModule().isLoading()) {
                    mAdapter.getLoadMoreModule().loadMoreFail();
                }
            }
        });
    }

    private void fillData( GroupListResponse data){
        GroupList groupList=data.getData();
        groupList.getBanner();
        // Runs on every success, including appended pages, so the banner is reset to the list from
        // the newest response.
        banner.setDatas(groupList.getBanner()).start();
    }

    private View createHeaderView() {
        // Inflated with no parent because the adapter attaches it as the header view.
        View view = getLayoutInflater().inflate(R.layout.item_banner, null);
        banner = view.findViewById(R.id.banner);
        banner.addBannerLifecycleObserver(this)//添加生命周期观察者
                .setAdapter(new HomeBannerAdapter(this))
                .setOnBannerListener((data, position) -> {
                    // The click position indexes into the banner list of the most recent response;
                    // entries whose jump type is 0 do nothing when tapped.
                    HttpResponse<GroupListResponse> value = viewModel.getGroupListLiveData().getValue();
                    if (value != null && value.getResponse() != null) {
                        GroupListResponse response = value.getResponse();
                        BannerEntity bannerEntity=response.getData().getBanner().get(position);
                        if (bannerEntity.getJumpType() != 0) {
                            ActionUtilsKt.typeJump(this, bannerEntity.getJumpType(), bannerEntity.getParams(), bannerEntity.getTitle());
                        }
                    }
                });
        return view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_group_list;
    }
}
