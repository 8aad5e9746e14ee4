/*
 * Describes one notification: Gson maps its snake_case JSON keys onto the camelCase properties,
 * and Serializable lets Java serialization write the whole object.
 */
package com.lorlara.pxjs.module.mine.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NotificationEntity(
    val id: Long,
    val title: String = "",
    val content: String = "",
    @SerializedName("create_time")
    val createTime: Long = 0,
    @SerializedName("user_id")
    val userId: Long = 0,
    @SerializedName("create_time_text")
    val createText: String = ""
) :
    Serializable
