/*
 * Agreement text payload whose content defaults to an empty string.
 */
package com.lorlara.pxjs.module.login.entity

data class UserAgreementEntity(val content: String = "")
