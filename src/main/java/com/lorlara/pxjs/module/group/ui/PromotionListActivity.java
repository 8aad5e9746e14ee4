/*
 * Shows a paged list of promotion goods with a banner header, reusing GroupListViewModel,
 * GroupListAdapter and the group list layout. initData wires load-more to getPromotion(false) and
 * requests the first page with getPromotion(true); results come back through the same
 * getGroupListLiveData stream the group screen uses, and initViewModel either replaces or appends
 * the goods, updates the load-more footer and refills the banner. Tapping an item opens the
 * product detail screen instead of the group detail screen. The banner field is assigned only in
 * createHeaderView, called from initData.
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
import com.lorlara.lib.widget.TitleBar;
import com.lorlara.pxjs.R;
import com.lorlara.pxjs.module.group.adapter.GroupListAdapter;
import com.lorlara.pxjs.module.group.entity.GroupList;
import com.lorlara.pxjs.module.group.entity.GroupListResponse;
import com.lorlara.pxjs.module.group.vm.GroupListViewModel;
import com.lorlara.pxjs.module.home.adapter.HomeBannerAdapter;
import com.lorlara.pxjs.module.home.entity.BannerEntity;
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity;
import com.lorlara.pxjs.utils.ActionUtilsKt;
import com.youth.banner.Banner;

public class PromotionListActivity extends ViewModelActivity<GroupListViewModel> {

    public static void startActivity(Activity activity){
        activity.startActivity(new Intent(activity,PromotionListActivity.class));
    }

    /**
     * Assigned in createHeaderView and restarted with new data by fillData after each successful
     * response.
     */
    private Banner<BannerEntity, HomeBannerAdapter> banner;
    private GroupListAdapter mAdapter;
    private RecyclerView recycler_view;
    private TitleBar titleProduct;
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
        titleProduct=findViewById(R.id.title_bar);
        // The shared layout's title bar is given the "限时促销" (limited-time promotion) heading here,
        // since the layout is the same one the group list uses.
        titleProduct.setTitleTextContent("限时促销");
    }

    @Override
    public void initData() {
        mAdapter = new GroupListAdapter(0);
        // Load-more requests pass false, unlike the first request at the end of this method, which
        // passes true.
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(() -> viewModel.getPromotion(false));
        mAdapter.setHeaderView(createHeaderView());
        recycler_view.setAdapter(mAdapter);
        mAdapter.setEmptyView(R.layout.layout_empty_data);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item id is a string that is parsed to an int here, so an id that is not a
                // valid integer throws NumberFormatException on tap; the extra true is passed to
                // the detail screen as given.
                ProductDetailActivity.Companion.normalProduct(PromotionListActivity.this,Integer.parseInt(mAdapter.getItem(position).getId()),true);
            }
        });
        // Initial request; its result arrives through the LiveData observed in initViewModel.
        viewModel.getPromotion(true);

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
                    if (listResponse.getHasMore()) {
                        mAdapter.getLoadMoreModule().loadMoreComplete();
                    } else {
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
