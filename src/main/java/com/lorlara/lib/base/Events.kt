package com.lorlara.lib.base

/** RxBus events that BaseViewModel turns into LiveData. */
class LoginTokenInvalidEvent(val tokenInvalid: Boolean = true)

/**
 * These events carry no fields: the class itself is the whole message.
 */
class AccountChangeEvent

class BalanceChangeEvent

class CartChangeEvent

class MemberStatusChangeEvent

class UserInfoChangeEvent

class LogoutEvent
