/*
 * Runs calendar add, delete and check requests from script code. Each entry first checks that both
 * WRITE_CALENDAR and READ_CALENDAR are granted. If they are, it hands the params to a new
 * CalendarUtils and reports success, then complete. If either is missing, it asks for both with
 * request code 1001 and at once reports fail, then complete. The ByJs functions wrap a
 * JSON-object's callbacks into typed options and forward to these same entries.
 */
package uts.sdk.modules.zlxtkCalendartool

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import io.dcloud.uts.UTSAndroid

val CALENDARS_ACCOUNT_NAME : String = "calendartool@mail.example"

val CALENDARS_ACCOUNT_TYPE : String = "com.android.calendartool"

val CALENDARS_NAME : String = "calendartool"
val CALENDARS_DISPLAY_NAME : String = "日历助手"

/**
 * Content URIs of the Android calendar provider's calendars, events and reminders tables.
 */
val CALENDER_URL : String = "content://com.android.calendar/calendars"
val CALENDER_EVENT_URL : String = "content://com.android.calendar/events"
val CALENDER_REMINDER_URL : String = "content://com.android.calendar/reminders"

fun calendarAdd(options: AddOptions) {
	// Both permissions are needed; if only one is granted, the code takes the else branch.
	if (ActivityCompat.checkSelfPermission(UTSAndroid.getUniActivity()!!, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(UTSAndroid.getUniActivity()!!, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
		// 创建日历工具
		val calendarUtils = CalendarUtils();
		// If addEvent throws, the exception propagates and neither success nor complete is called.
		calendarUtils.addEvent(options.params);
		// 成功回调
		options.success(Results(1, "成功", "添加提醒成功", ""));
		options.complete();
	} else {
		// requestPermissions returns before the user answers, so fail reports now and the caller
		// must call again once access is granted.
		ActivityCompat.requestPermissions(UTSAndroid.getUniActivity()!!, arrayOf<String>(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR), 1001);
		// 失败回调
		options.fail(Results(-1, "权限", "不具备权限，请申请权限", ""));
		options.complete();
	}
}


fun calendarDelete(options: DeleteOptions) {

	if (ActivityCompat.checkSelfPermission(UTSAndroid.getUniActivity()!!, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(UTSAndroid.getUniActivity()!!, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
		// 创建日历工具
		val calendarUtils = CalendarUtils();
		// Only the title from params is passed, so the event to delete is chosen by title alone.
		calendarUtils.deleteEvent(options.params.title);
		// 成功回调
		options.success(Results(1, "成功", "删除提醒成功", ""));
		options.complete();
	} else {
		ActivityCompat.requestPermissions(UTSAndroid.getUniActivity()!!, arrayOf<String>(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR), 1001);
		// 失败回调
		options.fail(Results(-1, "权限", "不具备权限，请申请权限", ""));
		options.complete();
	}
}


fun calendarCheck(options: checkOptions) {
	if (ActivityCompat.checkSelfPermission(UTSAndroid.getUniActivity()!!, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(UTSAndroid.getUniActivity()!!, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
		// 创建日历工具
		val calendarUtils = CalendarUtils();
		val content = calendarUtils.checkCalendarEvent(options.params);
		// 成功回调
		options.success(Results(1, content, "确认成功", ""));
		options.complete();
	} else {
		ActivityCompat.requestPermissions(UTSAndroid.getUniActivity()!!, arrayOf<String>(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR), 1001);
		// 失败回调
		options.fail(Results(-1, "权限", "不具备权限，请申请权限", ""));
		options.complete();
	}
}

fun calendarAddByJs(options: AddOptionsJSONObject) {
	// Each adapter lambda passes the Results or the completion straight on to the matching JSON
	// callback.
	val opt = AddOptions(options.params,fun(res:Results){
		options.success(res)
	}, fun(res:Results){
		options.fail(res)
	}, fun(){
		options.complete();
	})
	calendarAdd(opt);
}

fun calendarDeleteByJs(options: DeleteOptionsJSONObject) {
	val opt = DeleteOptions(options.params,fun(res:Results){
		options.success(res)
	}, fun(res:Results){
		options.fail(res)
	}, fun(){
		options.complete();
	})
	calendarDelete(opt);
}


fun calendarCheckByJs(options: checkOptionsJSONObject) {
	val opt = checkOptions(options.params,fun(res:Results){
		options.success(res)
	}, fun(res:Results){
		options.fail(res)
	}, fun(){
		options.complete();
	})
	calendarCheck(opt);
}
