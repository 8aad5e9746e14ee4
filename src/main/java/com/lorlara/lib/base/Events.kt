package com.lorlara.lib.base

/** RxBus events that BaseViewModel turns into LiveData. */
class LoginTokenInvalidEvent

class AccountChangeEvent

class BalanceChangeEvent

class CartChangeEvent

class MemberStatusChangeEvent

class UserInfoChangeEvent

class LogoutEvent
