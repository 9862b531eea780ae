/*
 * Holds one claim's data as plain fields with getters and setters, with no logic or checks. Nearly
 * every value, amounts and counts included, is kept as a String, so callers must parse or format
 * it themselves. Only repay_date is a boxed Long and is_zhuan an int.
 */
package com.brabeno.borrow.bean;

public class ClaimsInfo {
	
	private String mId;
	private String mLid;
	private String zId;	
	/**
	 * Boxed, so an unset value is null, and unboxing the getter's result to long would throw
	 * NullPointerException.
	 */
	private Long repay_date;
	private String no;
	private String out_day;
	private String num;
	private String now_amount;
	private String remain_amount;
	/**
	 * can_zhuan and zhuan_status are stored as Strings, while the is_zhuan flag below is an int.
	 */
	private String can_zhuan;
	private String zhuan_status;
	private String inid;
	private String rid;
	private String fee;
	private String apr;		//利息
	private String daicount;	//待收期数
	private String sunshishouyi;    //损失收益
	private String zhuanhuoyue;     //活跃度
	private String zhuanrangjiage;  //转让价格
	private String amount;		 //转让金额
	private String  syamount;	    //剩余本金
	private String  daisum;		 //待收本息
	private String ino;
	private String selfdaishoumoney;
	/**
	 * Primitive, so an unset flag reads 0 rather than null.
	 */
	private int is_zhuan;

	public int getIs_zhuan() {
		return is_zhuan;
	}

	public void setIs_zhuan(int is_zhuan) {
		this.is_zhuan = is_zhuan;
	}

	/**
	 * The accessor names keep the field's m prefix.
	 */
	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getmLid() {
		return mLid;
	}

	public void setmLid(String mLid) {
		this.mLid = mLid;
	}

	public String getzId() {
		return zId;
	}

	public void setzId(String zId) {
		this.zId = zId;
	}

	public String getIno() {
		return ino;
	}

	public void setIno(String ino) {
		this.ino = ino;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getOut_day() {
		return out_day;
	}

	public void setOut_day(String out_day) {
		this.out_day = out_day;
	}

	public String getNow_amount() {
		return now_amount;
	}

	public void setNow_amount(String now_amount) {
		this.now_amount = now_amount;
	}

	public String getRemain_amount() {
		return remain_amount;
	}

	public void setRemain_amount(String remain_amount) {
		this.remain_amount = remain_amount;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getCan_zhuan() {
		return can_zhuan;
	}

	public void setCan_zhuan(String can_zhuan) {
		this.can_zhuan = can_zhuan;
	}

	public String getZhuan_status() {
		return zhuan_status;
	}

	public void setZhuan_status(String zhuan_status) {
		this.zhuan_status = zhuan_status;
	}

	public Long getRepay_date() {
		return repay_date;
	}

	public void setRepay_date(Long repay_date) {
		this.repay_date = repay_date;
	}

	/**
	 * From here on the accessors use lowercase suffixes such as getamount and setapr, unlike the
	 * capitalised ones above.
	 */
	public String getamount() {
		return amount;
	}

	public void setamount(String amount) {
		this.amount = amount;
	}
	
	public String getapr() {
		return apr;
	}

	public void setapr(String apr) {
		this.apr = apr;
	}
	
	public String getsyamount() {
		return syamount;
	}

	public void setsyamount(String syamount) {
		this.syamount = syamount;
	}
  
	/**
	 * Despite the sy prefix, these accessors read and write daicount, not syamount.
	 */
	public String getsydaicount(){
		return daicount;
	}
	
	public void setsydaicount(String daicount){
		this.daicount = daicount;
	}
	
	
	public String getselfdaishoumoney() {
		return selfdaishoumoney;
	}

	public void setselfdaishoumoney(String selfdaishoumoney) {
		this.selfdaishoumoney = selfdaishoumoney;
	}

	public String getdaisum() {
		return daisum;
	}

	public void setdaisum(String daisum) {
		this.daisum = daisum;
	}
	
	public String getsunshishouyi() {
		return sunshishouyi;
	}

	public void setsunshishouyi(String sunshishouyi) {
		this.sunshishouyi = sunshishouyi;
	}
	
	public String getzhuanrangjiage() {
		return zhuanrangjiage;
	}

	public void setzhuanrangjiage(String zhuanrangjiage) {
		this.zhuanrangjiage = zhuanrangjiage;
	}
	
	public String getzhuanhuoyue() {
		return zhuanhuoyue;
	}

	public void setzhuanhuoyue(String zhuanhuoyue) {
		this.zhuanhuoyue = zhuanhuoyue;
	}
	/**
	 * inid and rid are stored exactly as given; nothing here links them to mId or to the other
	 * ids.
	 */
	public String getinid() {
		return inid;
	}

	public void setinid(String inid) {
		this.inid = inid;
	}
	
	public String getrid() {
		return rid;
	}

	public void setrid(String rid) {
		this.rid = rid;
	}

}
