/*
 * Holds one news article as exchanged in JSON through fastjson. Every property is mapped to a
 * capitalized JSON key by @JSONField on both its getter and its setter, and the two annotations of
 * a pair must stay equal or reading and writing would use different keys. The class does no
 * parsing or checking of its own: the times stay strings and the release flag stays an int.
 * Instances are plain carriers filled by setters, and nothing ties one field's value to another's.
 */
package com.garmevio.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID, so serialized instances keep reading back after
 * fields are added, as long as this id is left unchanged.
 */
public class NewsBean implements Serializable {

	private static final long serialVersionUID = 4612952723496353218L;

	/**
	 * 新闻id
	 */
	private String newsid;
	/**
	 * 全局唯一标识符
	 */
	private String guid;
	/**
	 * 新闻标题
	 */
	private String newsTitle;
	/**
	 * 小图路径
	 */
	private String imgUrlSmall;
	/**
	 * 大图路径
	 */
	private String imgUrlLarge;
	/**
	 * 摘要
	 */
	private String summary;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 浏览数
	 */
	private int viewCount;
	/**
	 * 种类id
	 */
	private int categoryId;
	/**
	 * 新闻发布来源
	 */
	private String source;
	/**
	 * 排序号
	 */
	private int sortNum;
	/**
	 * 是否允许发布
	 */
	private int isRelease;
	/**
	 * 创建时间
	 */
	private String createTime;
	/**
	 * 更新时间
	 */
	private String updateTime;
	/**
	 * 作者
	 */
	private String author;

	/**
	 * The article id is read and written under the key "ID" and kept as a String, while the
	 * counters and flags further down are ints.
	 */
	@JSONField(name = "ID")
	public String getNewsid() {
		return newsid;
	}

	@JSONField(name = "ID")
	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	/**
	 * The GUID is carried separately from the id under its own key "GUID"; the class does not
	 * relate the two.
	 */
	@JSONField(name = "GUID")
	public String getGuid() {
		return guid;
	}

	@JSONField(name = "GUID")
	public void setGuid(String guid) {
		this.guid = guid;
	}

	@JSONField(name = "Title")
	public String getNewsTitle() {
		return newsTitle;
	}

	@JSONField(name = "Title")
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	@JSONField(name = "SmallPic")
	public String getImgUrlSmall() {
		return imgUrlSmall;
	}

	@JSONField(name = "SmallPic")
	public void setImgUrlSmall(String imgUrlSmall) {
		this.imgUrlSmall = imgUrlSmall;
	}

	@JSONField(name = "LargePic")
	public String getImgUrlLarge() {
		return imgUrlLarge;
	}

	@JSONField(name = "LargePic")
	public void setImgUrlLarge(String imgUrlLarge) {
		this.imgUrlLarge = imgUrlLarge;
	}

	@JSONField(name = "Summary")
	public String getSummary() {
		return summary;
	}

	@JSONField(name = "Summary")
	public void setSummary(String summary) {
		this.summary = summary;
	}

	@JSONField(name = "Content")
	public String getContent() {
		return content;
	}

	@JSONField(name = "Content")
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * viewCount, categoryId, sortNum and isRelease are primitive ints, so a JSON object missing
	 * these keys leaves them at 0 rather than null.
	 */
	@JSONField(name = "ViewCount")
	public int getViewCount() {
		return viewCount;
	}

	@JSONField(name = "ViewCount")
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	@JSONField(name = "CategoryId")
	public int getCategoryId() {
		return categoryId;
	}

	@JSONField(name = "CategoryId")
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	@JSONField(name = "Source")
	public String getSource() {
		return source;
	}

	@JSONField(name = "Source")
	public void setSource(String source) {
		this.source = source;
	}

	@JSONField(name = "SortNum")
	public int getSortNum() {
		return sortNum;
	}

	@JSONField(name = "SortNum")
	public void setSortNum(int sortNum) {
		this.sortNum = sortNum;
	}

	/**
	 * The release flag is a raw int; no allowed values are defined or checked here.
	 */
	@JSONField(name = "IsRelease")
	public int getIsRelease() {
		return isRelease;
	}

	@JSONField(name = "IsRelease")
	public void setIsRelease(int isRelease) {
		this.isRelease = isRelease;
	}

	/**
	 * Creation and update times are kept as the raw strings from the keys "InTime" and "UpTime",
	 * and no format is checked here.
	 */
	@JSONField(name = "InTime")
	public String getCreateTime() {
		return createTime;
	}

	@JSONField(name = "InTime")
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	@JSONField(name = "UpTime")
	public String getUpdateTime() {
		return updateTime;
	}

	@JSONField(name = "UpTime")
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	@JSONField(name = "Author")
	public String getAuthor() {
		return author;
	}

	@JSONField(name = "Author")
	public void setAuthor(String author) {
		this.author = author;
	}

}
