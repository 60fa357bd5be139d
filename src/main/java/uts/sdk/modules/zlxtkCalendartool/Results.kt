package uts.sdk.modules.zlxtkCalendartool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 结果返回
 */
open class Results (
	@JsonNotNull
	/**
	* 代码
	*/
	var code: Number,
	@JsonNotNull
	/**
	* 数据
	*/
	var data: String,
	@JsonNotNull
	/**
	* 消息
	*/
	var msg: String,
	@JsonNotNull
	/**
	* 事件编号
	*/
	var eventId: String,
) : UTSObject()
