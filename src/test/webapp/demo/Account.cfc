<cfcomponent><cffunction name="balance" access="remote"><cfreturn 7></cffunction></cfcomponent>
