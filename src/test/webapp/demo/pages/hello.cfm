<cfoutput>Hello #arguments[1]#</cfoutput>
