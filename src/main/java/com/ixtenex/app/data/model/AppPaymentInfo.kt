package com.ixtenex.app.data.model

/** Sent by the server; no field of it is read by the app. */
class AppPaymentInfo
