package com.domain.cache;

/**
 * 
 * @describe: 所有域名缓存
 */
public final class DomainCache
{
}
