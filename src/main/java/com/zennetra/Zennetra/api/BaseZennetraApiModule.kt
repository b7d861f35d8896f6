package com.zennetra.Zennetra.api

open class BaseZennetraApiModule {
    companion object {
        @JvmStatic
        protected var zennetra: ZennetraAPI? = null
    }

    open fun provideZennetraAPI(): ZennetraAPI {
        return reuseOrCreateZennetraAPI()
    }

    /**
     * Creates ZennetraAPI on first call; later calls from any module or subclass reuse it.
     */
    open fun reuseOrCreateZennetraAPI(): ZennetraAPI {
        if (zennetra == null) {
            zennetra = ZennetraAPI()
        }
        return zennetra!!
    }
}
