/*
 * Shared BillingResult constants, each pairing a code from ResultCode with a readable message, so
 * callers can hand back a ready-made result instead of building one. Codes fall in bands of a
 * thousand, one band per operation. Within a band, the first number is success and later numbers
 * are failure or special cases. Each constant is a single static instance, so every caller
 * receives the same object.
 */
package com.solsalor.ddpx.model;

public abstract class BillingResults {

    /**
     * These use the 1000 band: 1000 means the connection succeeded and 1001 that the billing
     * service could not be created.
     */
    public static final BillingResult CONNECTION_SUCCESS = new BillingResult(ResultCode.CONNECTION_SUCCESS_CODE, "connection successful");
    public static final BillingResult CONNECTION_ERROR = new BillingResult(ResultCode.CONNECTION_ERROR_CODE,
            "connection error: could not create billing service");

    /**
     * This uses 1002, which sits in the connection band but reports that the screen flow has not
     * finished.
     */
    public static final BillingResult SCREEN_FLOW_NOT_FINISHED = new BillingResult(ResultCode.SCREEN_FLOW_NOT_FINISHED_ERROR_CODE,
            "screen flow not finished");

    /**
     * The billing flow uses the 2000 band: 2000 for started, 2002 when the service is not set up,
     * and 2003 when subscription items are refused.
     */
    public static final BillingResult BILLING_FLOW_STARTED_SUCCESS = new BillingResult(ResultCode.BILLING_FLOW_STARTED_SUCCESS_CODE,
            "billing flow started successfully");
    public static final BillingResult BILLING_FLOW_BILLING_SERVICE_NOT_READY_ERROR = new BillingResult(ResultCode.BILLING_FLOW_BILLING_SERVICE_NOT_READY_ERROR_CODE,
            "billing flow error: the billing service is not initialized");
    public static final BillingResult BILLING_FLOW_SUBS_ITEMS_NOT_SUPPORTED_ERROR = new BillingResult(ResultCode.BILLING_FLOW_SUBS_ITEMS_NOT_SUPPORTED_ERROR_CODE,
            "billing flow error: subscription items are not supported");

    /**
     * Purchase outcomes use the 3000 band, in the order success, pending, user-cancelled and
     * error.
     */
    public static final BillingResult PURCHASE_SUCCESS = new BillingResult(ResultCode.PURCHASE_SUCCESS_CODE,
            "purchase successful");

    public static final BillingResult PURCHASE_PENDING = new BillingResult(ResultCode.PURCHASE_PENDING_CODE,
            "purchase pending");

    public static final BillingResult PURCHASE_USER_CANCELLED = new BillingResult(ResultCode.PURCHASE_USER_CANCELLED_CODE,
            "purchase cancelled by user");

    /**
     * This constant carries code 3003, so callers should tell it apart from
     * PURCHASE_USER_CANCELLED by its code, since the two messages read the same.
     */
    public static final BillingResult PURCHASE_ERROR = new BillingResult(ResultCode.PURCHASE_ERROR_CODE,
            "purchase cancelled by user");

    /**
     * Product detail queries use the 4000 band; 4002 marks a billing service that is not set up.
     */
    public static final BillingResult QUERY_PRODUCT_DETAILS_SUCCESS = new BillingResult(ResultCode.QUERY_PRODUCT_DETAILS_SUCCESS_CODE,
            "query product details successful");

    public static final BillingResult QUERY_PRODUCT_DETAILS_BILLING_SERVICE_NOT_READY_ERROR = new BillingResult(ResultCode.QUERY_PRODUCT_DETAILS_BILLING_SERVICE_NOT_READY_ERROR_CODE,
            "query product details error: the billing service is not initialized");

    /**
     * Consume results use the 6000 band: 6000 for success, 6001 for error and 6002 when the
     * service is not set up.
     */
    public static final BillingResult CONSUME_SUCCESS = new BillingResult(ResultCode.CONSUME_SUCCESS_CODE,
            "consume successful");
    public static final BillingResult CONSUME_ERROR = new BillingResult(ResultCode.CONSUME_ERROR_CODE,
            "consume error");
    public static final BillingResult CONSUME_BILLING_SERVICE_NOT_READY_ERROR = new BillingResult(ResultCode.CONSUME_BILLING_SERVICE_NOT_READY_ERROR_CODE,
            "consume error: the billing service is not initialized");

    /**
     * Purchase queries use the 5000 band with the same layout: success, error, then service not
     * set up.
     */
    public static final BillingResult QUERY_PURCHASES_SUCCESS = new BillingResult(ResultCode.QUERY_PURCHASES_SUCCESS_CODE,
            "query purchases successful");
    public static final BillingResult QUERY_PURCHASES_ERROR = new BillingResult(ResultCode.QUERY_PURCHASES_ERROR_CODE,
            "query purchases error");
    public static final BillingResult QUERY_PURCHASES_BILLING_SERVICE_NOT_READY_ERROR = new BillingResult(ResultCode.QUERY_PURCHASES_BILLING_SERVICE_NOT_READY_ERROR_CODE,
            "query purchases error: the billing service is not initialized");

    /**
     * With a private constructor and an abstract class, this holder cannot be instantiated.
     */
    private BillingResults() {
    }

    /**
     * Raw int codes behind the constants above. The thousands digit names the operation: 1
     * connection, 2 billing flow, 3 purchase, 4 product details, 5 purchase query, 6 consume.
     * Callers can therefore compare a result's code against these values.
     */
    public static class ResultCode {
        public static final int PURCHASE_SUCCESS_CODE = 3000;
        public static final int PURCHASE_PENDING_CODE = 3001;
        public static final int PURCHASE_USER_CANCELLED_CODE = 3002;
        public static final int PURCHASE_ERROR_CODE = 3003;

        public static final int QUERY_PRODUCT_DETAILS_SUCCESS_CODE = 4000;
        public static final int QUERY_PRODUCT_DETAILS_ERROR_CODE = 4001;
        public static final int QUERY_PRODUCT_DETAILS_BILLING_SERVICE_NOT_READY_ERROR_CODE = 4002;

        public static final int QUERY_PURCHASES_SUCCESS_CODE = 5000;
        public static final int QUERY_PURCHASES_ERROR_CODE = 5001;
        public static final int QUERY_PURCHASES_BILLING_SERVICE_NOT_READY_ERROR_CODE = 5002;

        public static final int CONSUME_SUCCESS_CODE = 6000;
        public static final int CONSUME_ERROR_CODE = 6001;
        public static final int CONSUME_BILLING_SERVICE_NOT_READY_ERROR_CODE = 6002;

        /**
         * For example, 2002 is billing flow (2) with offset 2, the offset the 4000, 5000 and 6000
         * bands also use for a billing service that is not set up.
         */
        public static final int BILLING_FLOW_STARTED_SUCCESS_CODE = 2000;
        public static final int BILLING_FLOW_ERROR_CODE = 2001;
        public static final int BILLING_FLOW_BILLING_SERVICE_NOT_READY_ERROR_CODE = 2002;
        public static final int BILLING_FLOW_SUBS_ITEMS_NOT_SUPPORTED_ERROR_CODE = 2003;

        public static final int CONNECTION_SUCCESS_CODE = 1000;
        public static final int CONNECTION_ERROR_CODE = 1001;

        /**
         * Placed in the connection band but unrelated to connecting; the value 1002 must stay
         * distinct from 1000 and 1001.
         */
        public static final int SCREEN_FLOW_NOT_FINISHED_ERROR_CODE = 1002;
    }
}
