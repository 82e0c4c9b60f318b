package app.config;

public class Banner2 {

	public String type; // 活动类型，例如 mypage_banner
	public Object imageUrl; // 图片地址
	public String page; // 点击方式
	public String url;// H5地址
}
