/*
 * Each call creates a fresh ServiceLoader, so every call instantiates a new provider. When there
 * are several providers, the first one listed wins.
 */
package com.quaralia.ejs.control;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * 按接口经ServiceLoader取第一个实现，没有实现时返回null
 */
public class EJSPersonalServiceLoader {
    public static <T> T load(Class<T> service) {
        Iterator<T> iterator = ServiceLoader.load(service).iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }
}
