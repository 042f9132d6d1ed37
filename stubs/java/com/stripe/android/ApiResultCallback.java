package com.stripe.android;

/**
 * Stand-in for Stripe's ApiResultCallback (billing is not rebuilt here): the answer to a request.
 */
public interface ApiResultCallback<ResultType> {

    void onSuccess(ResultType result);

    void onError(Exception e);
}
