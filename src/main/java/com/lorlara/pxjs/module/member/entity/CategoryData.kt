package com.lorlara.pxjs.module.member.entity

/** One mall category tab: its id is sent as category_id, its name is the tab title. */
class CategoryData(var id: Int = 0, var name: String = "")
