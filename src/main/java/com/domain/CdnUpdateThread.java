package com.domain;

/**
 * 
 * @describe: 线程获取每个域名更新
 */
final class CdnUpdateThread extends Thread
{
    private DomainHelper owner = null;

    CdnUpdateThread(DomainHelper owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.updateDomainFromCdn();
        // Clearing the field lets checkFailPercent start another update later.
        owner.updateThread = null;
    }
}
