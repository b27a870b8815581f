package com.cyvenor.ads.offerwall;

/**
 * <p>スポットオファーウォールからリクエストを受け付けるためのインタフェース</p>
 * @see com.cyvenor.ads.offerwall
 */
public interface AdSpotOfferwallReceiver {

    /**
     * <p>インストールレポートの結果を受け取るコールバック<br /></p>
     * @param status
     * @param offer
     * @return
     */
    public boolean retrieve(int status, Offer offer);

    /**
     * <p>OfferStatusがインストールレポート前に失敗したときのコールバック。</p>
     * @param offer
     * @return
     */
    public boolean finalizeOnError(Offer offer);
}
