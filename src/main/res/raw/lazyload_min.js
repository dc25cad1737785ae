/* placeholder script lazyload_min */
