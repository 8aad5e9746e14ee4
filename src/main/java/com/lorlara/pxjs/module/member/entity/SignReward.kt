/*
 * Holds one reward string, empty by default.
 */
package com.lorlara.pxjs.module.member.entity

class SignReward(var reward: String = "")
