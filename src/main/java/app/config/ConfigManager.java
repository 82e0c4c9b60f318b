/*
 * Holds the app's exchange, withdrawal, level-reward, banner and ad-platform settings as a
 * process-wide singleton. The constructor fills in built-in defaults, then overlays the config and
 * ad-platform JSON last cached in SharedPreferences. fetchConfig downloads the main config, caches
 * it and applies it through parseConfig, and re-arms a one-hour timer on each call so that
 * refreshes repeat. fetchAdvConfig downloads, decrypts and applies ad-platform data at most once
 * per AndroidUtils.getTodayInt() value and app version code, and reschedules itself through
 * scheduleAdvConfig after each failure.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.net.ApiClient;
import app.net.JsonCallback;
import app.records.CashItem;
import app.records.Goods;
import app.util.AndroidUtils;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

	/**
	 * Set once by getInstance; later calls return it whatever Context they pass.
	 */
	public static ConfigManager instance;
	public Context context;
	public int exchangeRate = 10000;// 兑换比例
	public String exchangeDesc = ""; // 兑换比例文本信息
	public ArrayList<Goods> balanceItems; // 兑换项目
	/**
	 * Paired by index with balances and with the six default Goods and CashItem entries built in
	 * the constructor.
	 */
	public int[] withdrawAmounts = { 1, 2, 25, 50, 100, 500 }; // 先定义提现金额，新人专享提现1块。
	public double[] balances = { 0.3, 2, 25, 50, 100, 500 };// 对应余额
	public ArrayList<CashItem> withdrawItems;
	public ArrayList<BannerItem> banners; // 轮播图信息
	public Map<String, PlatformConfig> platforms; // 广告平台列表
	public Map<Integer, Integer> needCoinsByLevel; // 按等级需要的金币数
	public Map<Integer, Integer> coinsByLevel; // 按等级得到的金币数
	/**
	 * Index i holds the coins needed for level i + 2, so levelNeedCoins[0] = 100 is level 2 and
	 * the 19 entries reach level 20.
	 */
	public int[] levelNeedCoins = { 100, 300, 600, 1000, 1600, 2500, 4000,
			6100, 9100,13300,19000,26500,36100,48100,62800,80500,101500,126100,154900 }; // 各级需要的金币数
	public int[] levelCoins = { 30, 40, 50, 60,80, 100, 120, 140, 170, 200,230,260,300,340,400,460,540,620,700,800 }; // 各级可以得到的金币数
	public String withdrawDesc = "";
	public Timer advTimer; // 广告配置定时器
	public TimerTask advTask; // 广告配置定时任务
	public int retryCount; // 重新加载重试次数，三次后，加载间隔时间增加
	public Timer configTimer; // 配置刷新定时器
	public TimerTask configTask; // 配置刷新定时任务
	/**
	 * Raised by parseConfig when server levels go past it and never lowered.
	 */
	public int maxLevel = 20; // 最高等级

	/**
	 * Defaults are built before the cache is read, so a missing or unparsable cache still leaves
	 * usable tables.
	 */
	public ConfigManager(Context context) {
		this.context = context;
		this.needCoinsByLevel = new HashMap<Integer, Integer>();
		this.coinsByLevel = new HashMap<Integer, Integer>();
		// Level 1 gets no required-coin entry; i runs from 2 to 20 to read levelNeedCoins[0..18].
		for (int i = 2; i < 21; i++) {
			this.needCoinsByLevel.put(i, this.levelNeedCoins[i - 2]);
		}
		for (int i = 0; i < 20; i++) {
			this.coinsByLevel.put(i + 1, this.levelCoins[i]);
		}
		this.balanceItems = new ArrayList<Goods>();
		this.withdrawItems = new ArrayList<CashItem>();
		this.platforms = new HashMap<String, PlatformConfig>();
		for (int i = 0; i < 6; i++) {
			Goods item = new Goods();
			item.selected = 0;
			item.tag = "";
			if (i == 0) {
				item.selected = 1;
				item.tag = "新人专享";
			}
			// Each default item pairs exchangeRate coins with balances[i]; for example, item 0
			// offers 0.3 for 10000 coins before any config is applied.
			item.quantity = this.exchangeRate;
			item.unitPrice = balances[i];
			this.balanceItems.add(item);
			CashItem item2 = new CashItem();
			item2.note = "";
			item2.amount = this.withdrawAmounts[i];
			item2.selected = 0;
			if (i == 0) {
				item2.note = "新人专享";
				item2.selected = 1;
			}
			this.withdrawItems.add(item2);
		}
		this.banners = new ArrayList<BannerItem>(); // 轮播图信息
		String jsonStr = context.getSharedPreferences("ConfigManagerData", Context.MODE_PRIVATE)
				.getString("data", "");
		// A malformed cache is only logged; json stays null and the defaults survive.
		if (jsonStr != null && jsonStr.length() > 0) {
			JSONObject json = null;
			try {
				json = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json != null && json.length() > 0) {
				parseConfig(json);
			}
		}
		jsonStr = context.getSharedPreferences("getAdvConfig", Context.MODE_PRIVATE).getString(
				"advConfigdata", "");
		if (jsonStr != null && jsonStr.length() > 0) {
			JSONObject json = null;
			try {
				json = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json != null)
				parseAdvConfig(json);
		}
	}

	public final void scheduleAdvConfig() {
		// Cancelling first discards the old Timer and TimerTask, because a cancelled
		// java.util.Timer cannot take new tasks and a TimerTask cannot be scheduled twice. Since
		// cancelling nulls both fields, the null checks below always build fresh ones.
		cancelAdvConfig();
		if (advTimer == null) {
			advTimer = new Timer();
		}
		if (advTask == null) {
			advTask = new TimerTask() {
				@Override
				public void run() {
					// Counted before each fetch. Starting from zero, runs one to three leave it at
					// 1, 2 and 3, so failures after the first two runs retry in one second and a
					// failure after the third waits an hour.
					retryCount++;
					fetchAdvConfig();
				}
			};
		}
		if (advTimer != null && advTask != null) {
			// 错误重试次数大于2次后更改下次重试时间为1小时，否则1秒后就开始
			advTimer.schedule(advTask, retryCount > 2 ? 60 * 60 * 1000 : 1000);
		}
	}

	/**
	 * Arms a single fetch one hour ahead. fetchConfig calls this before its request, so each fetch
	 * schedules the next and refreshing continues even when a request fails.
	 */
	public final void scheduleConfigRefresh() {
		cancelConfigRefresh();
		if (configTimer == null) {
			configTimer = new Timer();
		}
		if (configTask == null) {
			configTask = new TimerTask() {
				@Override
				public void run() {
					fetchConfig();
				}
			};
		}
		if (configTimer != null && configTask != null) {
			// 1小时后重新加载配置
			configTimer.schedule(configTask, 60 * 60 * 1000);
		}
	}

	public final void cancelAdvConfig() {
		if (advTimer != null) {
			advTimer.cancel();
			advTimer = null;
		}
		if (advTask != null) {
			advTask.cancel();
			advTask = null;
		}
	}

	public final void cancelConfigRefresh() {
		if (configTimer != null) {
			configTimer.cancel();
			configTimer = null;
		}
		if (configTask != null) {
			configTask.cancel();
			configTask = null;
		}
	}

	public final void parseConfig(JSONObject json) {
		if (json == null)
			return;
		// optInt yields 0 when exchange_rate is absent, which replaces the default of 10000. The
		// rate is read first because balance_list items copy it into quantity.
		this.exchangeRate = json.optInt("exchange_rate");
		this.exchangeDesc = json.optString("exchange_desc");
		this.withdrawDesc = json.optString("withdraw_desc");

		JSONArray item = json.optJSONArray("level_coin");
		if (item != null && item.length() > 0) {
			JSONObject obj = null;
			// Both level maps are rebuilt only when the server sends a non-empty list. Levels
			// whose need_coin is 0 or missing end up with no required-coin entry.
			coinsByLevel.clear();
			needCoinsByLevel.clear();
			for (int i = 0; i < item.length(); i++) {
				obj = item.optJSONObject(i);
				final int level = obj.optInt("level");
				final int coin = obj.optInt("coin");
				final int need_coin = obj.optInt("need_coin");
				coinsByLevel.put(level, coin);

				if (need_coin > 0) {
					needCoinsByLevel.put(level, need_coin);
				}

				// For example, levels 1..25 raise maxLevel to 25, while a list ending at 15 leaves
				// it at 20 or at whatever higher value it already had.
				if (level >= maxLevel) {
					maxLevel = level;
				}
			}
		}
		item = json.optJSONArray("balance_list");
		if (item != null && item.length() > 0) {
			JSONObject obj = null;
			this.balanceItems.clear();
			for (int i = 0; i < item.length(); i++) {
				obj = item.optJSONObject(i);
				final Goods goods = new Goods();
				goods.quantity = this.exchangeRate;
				// Unlike the defaults, server items start with none selected.
				goods.selected = 0;
				goods.unitPrice = obj.optDouble("balance");
				goods.tag = obj.optString("corner_marker");
				this.balanceItems.add(goods);
			}
		}
		item = json.optJSONArray("active");
		if (item != null && item.length() > 0) {
			JSONObject obj = null;
			this.banners.clear();
			for (int i = 0; i < item.length(); i++) {
				obj = item.optJSONObject(i);
				BannerItem b = new BannerItem();
				b.type = obj.optString("types");
				b.imageUrl = obj.optString("image_url");
				b.page = obj.optString("page");
				b.url = obj.optString("url");
				// Only mypage_banner entries are kept; other types are read and dropped.
				if (b.type.equals("mypage_banner")) {
					this.banners.add(b);
				}
			}
		}
		item = json.optJSONArray("withdraw_list");
		if (item != null && item.length() > 0) {
			JSONObject obj = null;
			this.withdrawItems.clear();
			for (int i = 0; i < item.length(); i++) {
				obj = item.optJSONObject(i);
				CashItem item2 = new CashItem();
				item2.amount = obj.optDouble("balance");
				item2.note = obj.optString("corner_marker");

				this.withdrawItems.add(item2);
			}
		}
	}

	/**
	 * Returns a constant false in this class.
	 */
	public boolean isEnabled() {
		return false;
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager(context);
		}
		return instance;
	}

	public void parseAdvConfig(JSONObject data) {
		// 广告平台列表
		JSONArray platforms_config = data.optJSONArray("platforms");
		// Entries are added or overwritten by platform_name and never removed, so platforms from
		// the cache and from later fetches accumulate.
		if (platforms_config != null && platforms_config.length() > 0) {
			for (int i = 0; i < platforms_config.length(); i++) {
				JSONObject config = platforms_config.optJSONObject(i);
				if (config != null) {
					PlatformConfig platform = new PlatformConfig();

					platform.name = config.optString("platform_name");
					platforms.put(platform.name, platform);
				}
			}
		}

	}

	public void fetchAdvConfig() {
		SharedPreferences sp_advconfig = context.getSharedPreferences(
				"getAdvConfig", Context.MODE_PRIVATE);
		// A successful load sets this flag, which suppresses further requests until getTodayInt()
		// or the version code changes.
		final String spkey = String.format("loadAdvConfig_%d_%d",
				AndroidUtils.getTodayInt(), AndroidUtils.getVersionCode(context));
		if (sp_advconfig.getInt(spkey, 0) == 1) {
			return;
		}
		ApiClient.getInstance(context).getAdList(new JsonCallback() {
			@Override
			public void onFailure(Object stringResponse) {
				scheduleAdvConfig();
			}

			@Override
			public void onSuccessJson(Object result, JSONObject doc) {
				Response apiResponse = (Response) result;
				// The body is an encrypted string. The doc argument is replaced by JSON parsed
				// from the decrypted text, and any decrypt or parse failure schedules a retry.
				String resStr = (String) apiResponse.body();
				try {
					resStr = AndroidUtils.decryptAes(resStr);
				} catch (Exception e) {
					resStr = null;
					e.printStackTrace();
				}
				if (resStr == null || resStr.length() == 0) {
					scheduleAdvConfig();
					return;
				}
				doc = null;
				try {
					doc = new JSONObject(resStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (doc == null || doc.length() == 0) {
					scheduleAdvConfig();
					return;
				}
				JSONObject payload = null;
				if (doc.optInt("status") == 0) {
					// The flag is set on status 0 even when data is missing, so such a reply also
					// stops requests for that key. The payload is cached so the next constructor
					// run can apply it without the network.
					sp_advconfig.edit().putInt(spkey, 1).commit();
					payload = doc.optJSONObject("data");
					if (payload != null) {
						sp_advconfig.edit()
								.putString("advConfigdata",
										payload.toString())
								.commit();
						parseAdvConfig(payload);
					}
				} else {
					scheduleAdvConfig();
				}

			}
		});
	}

	public void fetchConfig() {
		scheduleConfigRefresh();
		ApiClient.getInstance(context).getConfig(new JsonCallback() {
			@Override
			public void onFailure(Object stringResponse) {
			}

			@Override
			public void onSuccessJson(Object result, JSONObject doc) {
				// parseConfig is called even when data is absent and returns early on null; only a
				// non-empty payload replaces the cache. A failed request leaves the
				// already-scheduled refresh to try again.
				if (doc.optInt("code") == 1) {
					JSONObject payload = doc.optJSONObject("data");
					SharedPreferences sp_authdata = context
							.getSharedPreferences("ConfigManagerData", Context.MODE_PRIVATE);
					if (payload != null && payload.length() > 0) {
						String payload_string = payload.toString();
						sp_authdata.edit().putString("data", payload_string)
								.commit();
					}
					parseConfig(payload);
				}
			}
		});
	}
}
