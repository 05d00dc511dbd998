package jp.belrelio.gpss.system;

import jp.belrelio.gpss.SocketProcessor;
import jp.belrelio.gpss.Socklet;

/**
 * システム側から使用するソケットプロセッサです。
 */
interface SocketProcessorForSystem extends SocketProcessor{
    /** 所属するソックレットを設定します。 */
    void setApplication(Socklet app);
    /** "キー=値" 形式の初期設定を追加します。 */
    String addInitParam(String keyvalue);
}
