/*
 * Shows the "my page" tab of MainActivity: balance, gold with its yuan value, the profile, the
 * invite code, a banner carousel and menu rows. onCreateView wires every view and sets up the
 * banner from a clone of ConfigManager's banner list. onResume and onHiddenChanged refresh the
 * banner and profile from the UserAccount singleton. A single onClick handles all rows: except for
 * about and settings, it first sends logged-out users to login, then logs an event and opens the
 * target screen. The host must be MainActivity, because onAttach casts to it.
 */
package com.eltenex.bubbleforfun.mypage;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppConfig;
import app.util.AndroidUtils;
import app.util.ClipboardUtils;
import app.config.ConfigManager;
import app.config.BannerItem;
import app.account.UserAccount;
import app.EventLogger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.eltenex.bubbleforfun.AboutUs.AboutUsActivity;
import com.eltenex.bubbleforfun.InviteFriend.InviteDetailPageActivity;
import com.eltenex.bubbleforfun.InviteFriend.InvitePageActivity;
import com.eltenex.bubbleforfun.InviteFriend.WriteInviteCodeActivity;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.MyMoney.myMoneyPageActivity;
import com.eltenex.bubbleforfun.MyMoney.takeCashPageActivity;
import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.Setting.SettingActivity;
import com.eltenex.bubbleforfun.kefuCenter.kefuActivity;
import com.eltenex.bubbleforfun.login.loginActivity;
import com.eltenex.bubbleforfun.user.changePhoneActivity;
import com.eltenex.bubbleforfun.user.userInfoActivity;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

public class mypageFragment extends Fragment implements View.OnClickListener{

    /**
     * Set by a cast in onAttach, so a host that is not MainActivity throws ClassCastException.
     */
    public MainActivity mainActivity;
    /**
     * Cleared by refreshHandler on a refresh message.
     */
    public boolean needsRefresh = true;
    public FrameLayout bannerContainer;
    public Banner banner;
    /**
     * A shallow clone of ConfigManager.banners, so adding to or removing from the config list does
     * not change what the banner holds, though the BannerItem objects are shared.
     */
    public ArrayList<BannerItem> bannerItems;
    /**
     * Blocks repeated requestRefresh calls. It goes back to false only when the fragment is
     * hidden.
     */
    public boolean isRefreshPending;

    public ImageView avatarImage;
    public TextView nicknameTextView;
    public RelativeLayout vipLayout;
    public TextView loginPromptTextView;

    public LinearLayout infoLayout;
    public TextView totalAmountTextView;
    public TextView balanceTextView;
    public TextView goldTextView;
    public TextView goldYuanTextView;
    public RelativeLayout settingsItem;
    public RelativeLayout aboutItem;
    public RelativeLayout shareInviteItem;

    public RelativeLayout userInfoItem;
    public RelativeLayout walletItem;

    public RelativeLayout myMoneyItem;
    public RelativeLayout incomeItem;
    public RelativeLayout balanceItem;
    public RelativeLayout takeCashItem;


    public RelativeLayout inviteDetailItem;
    public RelativeLayout invitePageItem;

    public RelativeLayout serviceItem;

    public LinearLayout writeCodeLayout;
    public LinearLayout phoneBindLayout;

    public TextView inviteCodeTextView;
    public TextView inviteCodeCopyView;

    public static int REFRESH_WHAT = 2;

    /**
     * Makes onResume call requestRefresh only on the first resume of this instance.
     */
    public  boolean hasLoaded = false;

    //MARK: - lifecircle
    @Override
    public void onAttach(Context context) {
        // onAttach runs before onCreateView, so mainActivity is set by the time the views and
        // ConfigManager use it.
        super.onAttach(context);
        mainActivity = (MainActivity)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view
        // itself.
        View container = layoutInflater.inflate(R.layout.fragment_mypage, viewGroup, false);
        this.avatarImage = container.findViewById(R.id.avatar);
        this.avatarImage.setOnClickListener(this);
        this.nicknameTextView = container.findViewById(R.id.nickname);
        this.nicknameTextView.setOnClickListener(this);
        this.inviteCodeTextView = container.findViewById(R.id.code_text);
        this.inviteCodeCopyView = container.findViewById(R.id.copy_btn);
        this.inviteCodeCopyView.setOnClickListener(this);
        this.loginPromptTextView = container.findViewById(R.id.login_prompt_btn);
        this.loginPromptTextView.setOnClickListener(this);
        this.vipLayout = container.findViewById(R.id.verify_view);
        this.infoLayout = container.findViewById(R.id.info_view);
        this.totalAmountTextView = container.findViewById(R.id.amount);
        this.balanceTextView = container.findViewById(R.id.money);
        this.goldTextView = container.findViewById(R.id.gold);
        this.goldYuanTextView = container.findViewById(R.id.rate);
        this.writeCodeLayout = container.findViewById(R.id.code_view);
        this.writeCodeLayout.setOnClickListener(this);
        this.phoneBindLayout = container.findViewById(R.id.phone_newbind_view);
        this.phoneBindLayout.setOnClickListener(this);
        this.settingsItem = container.findViewById(R.id.settings_item);
        this.settingsItem.setOnClickListener(this);
        this.aboutItem = container.findViewById(R.id.about_item);
        this.aboutItem.setOnClickListener(this);
        this.shareInviteItem = container.findViewById(R.id.share_invite_item);
        this.shareInviteItem.setOnClickListener(this);

        this.userInfoItem = container.findViewById(R.id.user_info_item);
        this.userInfoItem.setOnClickListener(this);
        this.walletItem = container.findViewById(R.id.wallet_item);
        this.walletItem.setOnClickListener(this);

        this.myMoneyItem = container.findViewById(R.id.my_ma_item);
        this.myMoneyItem.setOnClickListener(this);
        this.incomeItem = container.findViewById(R.id.income_details_item);
        this.incomeItem.setOnClickListener(this);
        this.balanceItem = container.findViewById(R.id.balance_transfer_item);
        this.balanceItem.setOnClickListener(this);
        this.takeCashItem = container.findViewById(R.id.take_cash_item);
        this.takeCashItem.setOnClickListener(this);

        this.inviteDetailItem = container.findViewById(R.id.invite_details_item);
        this.inviteDetailItem.setOnClickListener(this);
        this.invitePageItem = container.findViewById(R.id.invite_friend_item);
        this.invitePageItem.setOnClickListener(this);


        this.serviceItem = container.findViewById(R.id.kefu_item);
        this.serviceItem.setOnClickListener(this);


        //广告页
        this.bannerContainer = container.findViewById(R.id.banner_container);

        ConfigManager configManager = ConfigManager.getInstance(this.mainActivity);

        this.banner = container.findViewById(R.id.banner);

        // Width is the screen minus 14dp on each side, and height is that width times 0.15306123.
        // For example, a 1080px screen where 14dp is 42px gives a width of 996 and a height of
        // about 152.45, cut to 152.
        float bannerWidth = AndroidUtils.getScreenWidth(this.mainActivity) - AndroidUtils.dpToPx(14.0f, this.mainActivity) * 2;
        float height = bannerWidth * 0.15306123f;

        // This cast works only if the banner's parent in fragment_mypage is a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.banner.getLayoutParams();
        params.height = (int) height;
        this.banner.setLayoutParams(params);
        this.banner.setVisibility(View.VISIBLE);
        this.banner.setBannerStyle(1);
        this.banner.setBannerAnimation(Transformer.Default);
        this.banner.isAutoPlay(true);
        // Slides advance every 3000 ms while autoplay is on.
        this.banner.setDelayTime(3000);
        this.banner.setIndicatorGravity(6);

        // Each image passed to setImages is a BannerItem, and its imageUrl is loaded with Glide.
        this.banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object o, ImageView imageView) {
                BannerItem banner = (BannerItem) o;
                Glide.with(context).load(banner.imageUrl).into(imageView);
            }
        });

        this.banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int i) {
                // When startLoginIfLoggedOut returns true the click ends here, with tabMypage
                // passed along.
                if (loginActivity.startLoginIfLoggedOut(mainActivity, MainActivity.tabMypage)) return;
                // Same as i < size. bannerItems may have been replaced by reloadBanner, and for an
                // empty list the bound is -1, so nothing opens.
                if (i <= bannerItems.size() - 1) {
                    AndroidUtils.navigate(bannerItems.get(i), mainActivity);
                }
            }
        });

        // 赋值
        this.bannerItems = (ArrayList<BannerItem>) configManager.banners.clone();

        // 加载页面
        this.banner.setImages(this.bannerItems);
        // start runs even for an empty list, and the banner is then hidden just below.
        this.banner.start();

        if (this.bannerItems.size() == 0) {
            this.banner.setVisibility(View.GONE);
        }
        return container;
    }

    @Override
    public void onClick(View view) {
        // About and settings open without login, and every other id goes through the login check
        // first.
        if (view.getId() != R.id.about_item && view.getId() != R.id.settings_item) {
            if (loginActivity.startLoginIfLoggedOut(mainActivity, MainActivity.tabMypage)) return;
        }

        // Only copy_btn uses this account.
        UserAccount account = UserAccount.getInstance(mainActivity);
        switch (view.getId()) {
            case R.id.avatar:
            case R.id.nickname:
            case R.id.user_info_item:
                // Avatar, nickname and the user-info row open the same screen but log different
                // events.
                if (view.getId() == R.id.avatar || view.getId() == R.id.nickname) {
                    EventLogger.logEvent(mainActivity, AppConfig.ClickEvent.AVATAR_OR_NICKNAME);
                }else{
                    EventLogger.logEvent(mainActivity, AppConfig.ClickEvent.USER_INFO);
                }
                mainActivity.startActivity(new Intent(mainActivity, userInfoActivity.class));
                break;
            case R.id.copy_btn:
                EventLogger.logEvent(mainActivity, AppConfig.ClickEvent.COPY_INVITE_CODE);
                ClipboardManager manager = ClipboardUtils.getClipboardManager(mainActivity);
                ClipboardUtils.copyText(manager, account.getInviteCodeOrDefault());
                AndroidUtils.showToast("邀请码已复制", mainActivity);
                break;
            case R.id.phone_newbind_view:
                EventLogger.logEvent(mainActivity, AppConfig.ClickEvent.BIND_PHONE);
                Intent bindPhoneIntent = new Intent(mainActivity, changePhoneActivity.class);
                // Passes a title and the my-page tab index to changePhoneActivity.
                bindPhoneIntent.putExtra("title", "绑定手机号");
                bindPhoneIntent.putExtra("selected", MainActivity.tabMypage);
                mainActivity.startActivity(bindPhoneIntent);
                break;
            case R.id.code_view:
                EventLogger.logEvent(mainActivity, AppConfig.ClickEvent.WRITE_INVITE_CODE);
                mainActivity.startActivity(new Intent(mainActivity, WriteInviteCodeActivity.class));
                break;
            case R.id.my_ma_item:
                EventLogger.logEvent(mainActivity, AppConfig.ClickEvent.MY_MONEY);
                Intent myMoneyIntent = new Intent(mainActivity, myMoneyPageActivity.class);
                // The my-money and balance-transfer rows both open myMoneyPageActivity with
                // selected 0, and the income row uses 1.
                myMoneyIntent.putExtra("selected", 0);
                mainActivity.startActivity(myMoneyIntent);
                break;
            case R.id.income_details_item:
                EventLogger.logEvent(mainActivity, AppConfig.ClickEvent.INCOME_DETAILS);
                Intent incomeIntent = new Intent(mainActivity, myMoneyPageActivity.class);
                incomeIntent.putExtra("selected", 1);
                mainActivity.startActivity(incomeIntent);
                break;
            case R.id.kefu_item:
                EventLogger.logEvent(mainActivity, AppConfig.ClickEvent.CUSTOMER_SERVICE);
                mainActivity.startActivity(new Intent(mainActivity, kefuActivity.class));
                break;
            case R.id.take_cash_item:

                EventLogger.logEvent(mainActivity, AppConfig.ClickEvent.TAKE_CASH);

                    mainActivity.startActivity(new Intent(mainActivity, takeCashPageActivity.class));
                break;
            case R.id.balance_transfer_item:
                EventLogger.logEvent(mainActivity, AppConfig.ClickEvent.BALANCE_TRANSFER);
                Intent balanceIntent = new Intent(mainActivity, myMoneyPageActivity.class);
                balanceIntent.putExtra("selected", 0);
                mainActivity.startActivity(balanceIntent);
                break;
            case R.id.invite_details_item:
                EventLogger.logEvent(mainActivity, AppConfig.ClickEvent.INVITE_DETAILS);
                mainActivity.startActivity(new Intent(mainActivity, InviteDetailPageActivity.class));
                break;
            case R.id.invite_friend_item:
                EventLogger.logEvent(mainActivity, AppConfig.ClickEvent.INVITE_FRIEND);
                mainActivity.startActivity(new Intent(mainActivity, InvitePageActivity.class));
                break;
            case R.id.share_invite_item:
                EventLogger.logEvent(mainActivity, AppConfig.ClickEvent.SHARE_INVITE);
                // Switches MainActivity to another tab instead of starting a new activity.
                mainActivity.selectTab(MainActivity.tabAutoOpen);
                break;
            case R.id.about_item:
                EventLogger.logEvent(mainActivity, AppConfig.ClickEvent.ABOUT_US);
                mainActivity.startActivity(new Intent(mainActivity, AboutUsActivity.class));
                break;
            case R.id.settings_item:
                EventLogger.logEvent(mainActivity, AppConfig.ClickEvent.SETTINGS);
                mainActivity.startActivity(new Intent(mainActivity, SettingActivity.class));
                break;
            default:
                break;
        }
    }


//MARK: - inner functions
    public final void reloadBanner() {
        // 轮播图
        // 赋值
        this.bannerItems = (ArrayList<BannerItem>) ConfigManager.getInstance(this.mainActivity).banners.clone();



        // Runs after bannerItems is cloned again from ConfigManager, so each call picks up the
        // current config. An empty list hides the banner, and any other list shows it and passes
        // the new items to update.
        if (this.bannerItems.size() == 0) {
            this.banner.setVisibility(View.GONE);
        } else {
            this.banner.setVisibility(View.VISIBLE);
            this.banner.update(this.bannerItems);
        }
    }

    /**
     * Resets the VIP row to hidden and the invite-code and phone-bind rows to visible first, so
     * repeated calls do not keep visibility from an earlier account state.
     */
    public final void refreshUserInfo() {
        UserAccount account = UserAccount.getInstance(this.mainActivity);
        this.vipLayout.setVisibility(View.GONE);
        this.writeCodeLayout.setVisibility(View.VISIBLE);
        this.phoneBindLayout.setVisibility(View.VISIBLE);
        if (account.isLoggedIn) {
            // Total is balance plus gold in yuan, printed to two decimals: a balance of 1.5 and a
            // gold value of 0.25 show "1.75".
            double goldYuan = AndroidUtils.computeRatio(account.gold, this.mainActivity);
            double totalYuan = account.balance + goldYuan;
            this.totalAmountTextView.setText(String.format("%.02f", totalYuan));
            this.balanceTextView.setText(String.format("%.02f", account.balance));
            this.goldTextView.setText(String.valueOf(account.gold));
            this.goldYuanTextView.setText(String.format("约%.02f元", goldYuan));

            String textValue = account.phoneNumber;
            // The bind-phone row stays only while the account has no phone number.
            if (textValue != null && textValue.length() > 0) {
                this.phoneBindLayout.setVisibility(View.GONE);
            }

            this.infoLayout.setVisibility(View.VISIBLE);
            this.loginPromptTextView.setVisibility(View.GONE);


            this.nicknameTextView.setText(account.getDisplayName());
            this.nicknameTextView.setVisibility(View.VISIBLE);

            if (account.isVip()) {
                vipLayout.setVisibility(View.VISIBLE);
            }

            this.inviteCodeTextView.setText("邀请码:" + account.getInviteCodeOrDefault());
            this.inviteCodeTextView.setVisibility(View.VISIBLE);
            this.inviteCodeCopyView.setVisibility(View.VISIBLE);

            // Gender 1 uses the male placeholder, and any other value uses the female one.
            int defaultAvatar = account.gender == 1 ? R.drawable.placeholder_male : R.drawable.placeholder_female;
            if (account.getAvatarUrl() != null && account.getAvatarUrl().length() > 0) {
                RequestOptions options = new RequestOptions();
                options.placeholder(defaultAvatar);
                // Corner radius is 32dp, and the placeholder shows while the image loads.
                int avatarRadius = AndroidUtils.dpToPx(32.0f, mainActivity);
                options.transforms(new RoundedCorners(avatarRadius));
                Glide.with(this).load(account.getAvatarUrl()).apply(options).into(this.avatarImage);

            } else {
                this.avatarImage.setImageResource(defaultAvatar);
            }

            // Keyed per user in the "writeInvitecode" prefs, so user 42 reads "isUpload_42". A
            // stored 1 hides the invite-code row, and so does a non-empty inviter.
            SharedPreferences uploadData = this.mainActivity.getSharedPreferences("writeInvitecode", Activity.MODE_PRIVATE);
            String key = String.format("isUpload_%d", account.userId);
            int upload = uploadData.getInt(key, 0);
            if (upload == 1) {
                writeCodeLayout.setVisibility(View.GONE);
            } else {
                String code = account.inviter;
                if (code != null && code.length() > 0) {
                    writeCodeLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // Logged out: the info block is hidden, the login prompt is shown and all amounts are
            // reset to zero text.
            this.infoLayout.setVisibility(View.GONE);
            this.loginPromptTextView.setVisibility(View.VISIBLE);
            this.avatarImage.setImageResource(R.drawable.placeholder_female);
            this.totalAmountTextView.setText("0.00");
            this.balanceTextView.setText("0.00");
            this.goldTextView.setText("0");
            this.goldYuanTextView.setText("约0.00元");
        }
    }

    public final void requestRefresh() {
        // Returns if a refresh is pending or onCreateView has not run yet (bannerContainer is
        // still null). Otherwise it marks the refresh pending and posts REFRESH_WHAT from a new
        // thread to refreshHandler.
        if (this.isRefreshPending || this.bannerContainer == null) return;
        this.isRefreshPending = true;
        // 防止连续多次请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshHandler.sendEmptyMessage(REFRESH_WHAT);
            }
        }).start();
    }

    public final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // On REFRESH_WHAT it only clears needsRefresh, and it ignores any other what value.
            if (message.what == REFRESH_WHAT) {
                if (needsRefresh) {
                    needsRefresh = false;
                }
            }
        }
    };

    // MARK: - overrides
    @Override
    public void onPause() {
        super.onPause();
        // Page end and page start use the same class-name string, so each pair matches.
        EventLogger.onPageEnd(mypageFragment.class.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        EventLogger.onPageStart(mypageFragment.class.toString());

        if (!this.hasLoaded) {
            this.hasLoaded = true;
            this.requestRefresh();
        }

        // Banner and profile reload on every resume, not just the first.
        this.reloadBanner();
        this.refreshUserInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When shown, it asks for a refresh and redraws the profile. When hidden, it clears the
        // pending flag so the next show can request again.
        if (!hidden) {
            this.requestRefresh();
            this.refreshUserInfo();
        } else {
            this.isRefreshPending = false;
        }
    }
}
