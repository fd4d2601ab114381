package lib.live.core.tcp;

/**
 * TCP 连接/重连管理 (CCRecordLiveSDKMgr 持有，destroy 时注销)
 */
public class TcpTaskReconMgr {

    public static TcpTaskReconMgr instance;
}
